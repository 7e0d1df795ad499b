/*
 * Runs MyTopActivity and LoginActivity against the in-process blog service that Host.service()
 * returns. With no account MyTop starts LoginActivity for account index 0. Host.signIn completes
 * sign-in, and handing its result back makes MyTop fetch blogs, news and notice in the background,
 * which the tests wait out with Host.waitFor. Setting the service to maintenance, resetting it, or
 * holding its monitor makes those fetches fail or finish late, and the tests check how the screen
 * then behaves.
 */
package jp.solvolin.blog_lite.activity;

import static jp.solvolin.blog_lite.Host.HANAKO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import blogservice.BlogService;
import blogservice.SignIn;
import jp.solvolin.blog_lite.Host;
import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.request.SettingsEditRequest;
import jp.solvolin.blog_lite.configure.APIUrl;

/** Sign-in, My top and its menu, against the blog service. */
@RunWith(RobolectricTestRunner.class)
public class MyTopTest {

	private BlogService service;

	@Before
	public void setUp() {
		service = Host.service();
	}

	/** MyTop as the app opens it with no account: it asks LoginActivity for one. */
	private MyTopActivity openMyTop(ActivityController<MyTopActivity> controller) {
		// setup() runs the screen through resume, and with no account its first start is the
		// sign-in screen.
		MyTopActivity myTop = controller.setup().get();
		Intent login = shadowOf(myTop).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("account_index", -1));
		return myTop;
	}

	@Test
	public void signInStoresTheAccountAndMyTopShowsBlogsNewsAndNotice() throws Exception {
		MyTopActivity myTop = openMyTop(Robolectric.buildActivity(MyTopActivity.class));
		// peek leaves the request in place; its intent is kept to hand the sign-in result back
		// below.
		Intent request = shadowOf(myTop).peekNextStartedActivityForResult().intent;

		LoginActivity login = Host.signIn(HANAKO, 0, true);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(HANAKO, myTop.getCurrentAccount().get("email"));
		assertEquals(HANAKO, myTop.getAccountList().get(0).get("email"));
		String token = myTop.getAccessToken();
		// No log message may contain the access token.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(token));
		}

		// Handing the sign-in result back makes MyTop fetch; the adapter is set only once that
		// fetch ends.
		shadowOf(myTop).receiveResult(request, Activity.RESULT_OK, null);
		ListView blogs = myTop.findViewById(R.id.blog_list);
		Host.waitFor(() -> blogs.getAdapter() != null);
		assertEquals(2, blogs.getAdapter().getCount());
		// The first blog is the one whose page address was given at sign-in.
		assertEquals("http://hanako.blog.solvolin.jp/", ((Map<?, ?>) blogs.getAdapter().getItem(0)).get("page_url"));
		assertEquals("アプリを更新しました", ((TextView) myTop.findViewById(R.id.blog_info1)).getText().toString());
		assertTrue(((TextView) myTop.findViewById(R.id.blog_emergency_info_text)).getText().toString().startsWith("12月20日"));

		// Tapping the second news item and the notice opens their pages.
		myTop.findViewById(R.id.blog_info2).performClick();
		assertEquals("http://blog.solvolin.jp/info/2", shadowOf(myTop).getNextStartedActivity().getDataString());
		myTop.findViewById(R.id.blog_emergency_info).performClick();
		assertEquals("http://blog.solvolin.jp/notice/1", shadowOf(myTop).getNextStartedActivity().getDataString());
	}

	@Test
	public void aCallbackWithoutATokenShowsTheFailureAndReloadsTheSignInPage() throws Exception {
		Intent intent = new Intent().putExtra("account_index", 0).putExtra("set_current_account", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// For an unknown address the service's redirect carries access_denied in the fragment and
		// no token.
		String redirect = SignIn.redirectFor(APIUrl.LOGIN, "nobody@example.jp");
		assertTrue(redirect, redirect.endsWith("#error=access_denied"));

		WebView webView = login.findViewById(R.id.login_webview);
		webView.loadUrl(redirect);
		// The callback is handled, shows the failure message, and loads the sign-in page again.
		assertTrue(Host.callback(login, redirect));
		Host.assertToast(login, R.string.message_faillogin);
		assertEquals(APIUrl.LOGIN, shadowOf(webView).getLastLoadedUrl());
		// No account is stored after the failed callback.
		assertNull(login.getCurrentAccount());
	}

	@Test
	public void aFetchThatEndsAfterTheScreenIsDestroyedIsDropped() throws Exception {
		// Signed in first, so the screen starts a fetch instead of the sign-in page.
		Host.signIn(HANAKO, 0, true);
		synchronized (service) {
			// The service answers nothing while the test holds it, so the screen goes first.
			Robolectric.buildActivity(MyTopActivity.class).setup().pause().stop().destroy();
		}
		// Tasks started with execute() run one at a time, so this one ends after the screen's fetch.
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		// The test has no assertion of its own: it ends once the serial queue has moved past the
		// screen's fetch, so that fetch has finished after the screen was destroyed.
		Host.waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void maintenanceShowsUnderMaintenanceAndOtherFailuresNetworkFail() throws Exception {
		Host.signIn(HANAKO, 0, true);
		// With maintenance on, the fetch reports under_maintenance and no blog list is set.
		service.setMaintenance(true);
		MyTopActivity myTop = Robolectric.buildActivity(MyTopActivity.class).setup().get();
		Host.assertToast(myTop, R.string.under_maintenance);
		assertNull(((ListView) myTop.findViewById(R.id.blog_list)).getAdapter());

		// After reset the screen, still holding the token from before, gets network_fail rather
		// than under_maintenance.
		service.reset();
		MyTopActivity withOldToken = Robolectric.buildActivity(MyTopActivity.class).setup().get();
		Host.assertToast(withOldToken, R.string.network_fail);
		assertNull(((ListView) withOldToken.findViewById(R.id.blog_list)).getAdapter());
	}

	@Test
	public void menuReloadsLogsOutAndOpensAboutAndHelp() throws Exception {
		Host.signIn(HANAKO, 0, true);
		MyTopActivity myTop = Robolectric.buildActivity(MyTopActivity.class).setup().get();
		ListView blogs = myTop.findViewById(R.id.blog_list);
		Host.waitFor(() -> blogs.getAdapter() != null);

		// The blog is renamed through the API directly, so only a fresh fetch can show the new
		// title.
		SettingsEditRequest rename = new SettingsEditRequest();
		rename.access_token = myTop.getAccessToken();
		rename.blog_id = "101";
		rename.title = "花子の日々";
		new BlogAPI().settings_edit(rename, null);
		// Reload fetches again, and the first row's title changes once it ends.
		myTop.onMenuItemSelected(0, new RoboMenuItem(R.id.MyTop_Menu_Reload));
		Host.waitFor(() -> "花子の日々".equals(((Map<?, ?>) blogs.getAdapter().getItem(0)).get("title")));

		myTop.onMenuItemSelected(0, new RoboMenuItem(R.id.MyTop_Menu_About));
		assertEquals(AboutActivity.class.getName(), shadowOf(myTop).getNextStartedActivity().getComponent().getClassName());
		myTop.onMenuItemSelected(0, new RoboMenuItem(R.id.MyTop_Menu_Help));
		assertEquals(Intent.ACTION_VIEW, shadowOf(myTop).getNextStartedActivity().getAction());

		// Logout asks first; OK clears the current account and starts the sign-in screen.
		myTop.onMenuItemSelected(0, new RoboMenuItem(R.id.MyTop_Menu_Logout));
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ok).performClick();
		assertNull(myTop.getCurrentAccount());
		assertEquals(LoginActivity.class.getName(), shadowOf(myTop).getNextStartedActivity().getComponent().getClassName());
	}
}
