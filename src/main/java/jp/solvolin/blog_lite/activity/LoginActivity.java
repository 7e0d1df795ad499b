package jp.solvolin.blog_lite.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.IOException;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.request.BlogAccountRequest;
import jp.solvolin.blog_lite.api.response.BlogAccount;
import jp.solvolin.blog_lite.configure.APIUrl;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.framework.utility.U;

public class LoginActivity extends BlogActivity_Base
{

	private WebView _webView;
	private ProgressBar progressBar;
	/**
	 * Slot the account is saved under; -1 from the extras means no slot, and the activity
	 * finishes.
	 */
	public int _account_index = Integer.MIN_VALUE;
	/**
	 * When true, the saved account also becomes the current account.
	 */
	public boolean _set_currnetaccount = false;

	@Override
	protected void initialize()
	{
		setContentView(R.layout.login);
		setActionBar();
		final Bundle bundle = getIntent().getExtras();
		this._account_index = bundle.getInt("account_index", -1);
		if (_account_index == -1)
		{
			finish();
		}
		else
		{
			this._set_currnetaccount = bundle.getBoolean("set_current_account", false);
			setupWebView();
		}
	}
	
	@Override
	protected void afterInitialize()
	{
		super.afterInitialize();
		setTheme(R.style.LoginTheme);
	}

	public void setActionBar()
	{
		final ActionBar mActionBar = getActionBar();
		mActionBar.hide();
	}

	@SuppressLint("SetJavaScriptEnabled") public void setupWebView()
	{
		// Drops any earlier WebView and its cookies; on the first call _webView is null, so this
		// does nothing.
		purgeWebView();
		_webView = getViewById(R.id.login_webview);
		progressBar = getViewById(R.id.load_progress);
		final WebSettings setting = _webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadsImagesAutomatically(true);
		setting.setCacheMode(32768);
		_webView.setWebViewClient(new CustomWebViewClient());
		_webView.setWebChromeClient(new CustomWebChromeClient());
		_webView.loadUrl(APIUrl.LOGIN);
	}

	private final class CustomWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Hides the bar at the end of each page; onPageStarted shows it again.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			Dumper.d("-----------URL-------------" + url);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// The fragment is left out of the log, because it carries the access token.
			Dumper.d("------------------------------url--" + url.split("#")[0]);
			if(url.startsWith("seesaablog://callback/login"))
			{
				dispatchLogin(view, url);
				// Handled here, so the WebView does not try to load the custom scheme.
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		private void dispatchLogin(WebView view, String url)
		{
			Dumper.d("--------url\u306e\u30cf\u30c3\u30b7\u30e5\u30d5\u30e9\u30b0\u30e1\u30f3\u30c8\u304b\u3089token\u3092\u53d6\u5f97\u3059\u308b--------");
			// Stops the callback load before the token is checked.
			view.stopLoading();
			final boolean result = saveOAuth2AccessToken(url);
			if (result)
			{
				setResult(RESULT_OK);
				finish();
				LoginActivity.this.showToast(getString(R.string.message_succeedlogin));
			}
			else
			{
				LoginActivity.this.showToast(getString(R.string.message_faillogin));
				view.loadUrl(APIUrl.LOGIN);
			}
		}

		private boolean saveOAuth2AccessToken(String url)
		{
			boolean saved = false;
			Dumper.d("---------url-----");
			// Yields null when the fragment has no access_token, which counts as a failed login.
			final String token = U.parseHashFragMent(url).get("access_token");
			Dumper.d("---------token-----" + (token != null ? "(received)" : null));
			if (token != null)
			{
				final BlogAccountRequest reqAccount = new BlogAccountRequest();
				reqAccount.access_token = token;
				final BlogAccount resAccount = new BlogAPI().blog_account(reqAccount, null);
				// The account is stored only when meta is present, the call reports success and
				// the HTTP status is 200; otherwise false is returned.
				if (resAccount.meta != null && resAccount.isSucceed() == true && resAccount.isHttpStatus() == 200)
				{
					addAccount(_account_index, resAccount.response.email, token);
					if (_set_currnetaccount == true)
					{
						try
						{
							setCurrentAccount(_account_index);
						}
						catch (IOException e)
						{
							// The login is reported as failed.
							return false;
						}
					}
					saved = true;
				}
			}
			return saved;
		}
	}
	private final class CustomWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// Mirrors the page load progress reported by the WebChromeClient.
			progressBar.setProgress(progress);
		}
	}

	public void purgeWebView()
	{
		if (_webView != null)
		{
			_webView.stopLoading();
			_webView.setWebChromeClient(null);
			_webView.setWebViewClient(null);
			_webView.clearCache(true);
			final CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			unregisterForContextMenu(_webView);
			((ViewGroup) findViewById(R.id.root)).removeView(_webView);
			_webView.removeAllViews();
			_webView.destroy();
			_webView = null;
			// The progress bar is released only together with an existing WebView.
			if (progressBar != null)
			{
				progressBar.clearAnimation();
				progressBar = null;
			}
		}
	}
	
	@Override
	protected void destraction()
	{
		purgeWebView();
	}



}
