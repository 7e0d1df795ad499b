package jp.solvolin.blog_lite.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.beyond.bead.Bead;
import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.request.BlogsRequest;
import jp.solvolin.blog_lite.api.request.InfoRequest;
import jp.solvolin.blog_lite.api.response.Blogs;
import jp.solvolin.blog_lite.api.response.InfoList;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.framework.utility.R_Util;
import jp.solvolin.blog_lite.post_util.TextProcessing;
import jp.solvolin.blog_lite.wedgets.LoadProgressBar;
import jp.solvolin.blog_lite.wedgets.LogOutDialog;

public class MyTopActivity extends BlogActivity_Base {

	/**
	 * ビュー
	 * ブログ一覧のリストビュー
	 * act on {@link #setupView()} method called from {@link #initialize()} method.
	 * act on {@link #destraction()} method.
	 */
	private ListView blogListView;
	/** リスト項目のデータ ブログ一覧*/
	private List<Map<String, String>> _blog_list = new ArrayList<Map<String,String>>();
	/** リスト項目のデータ key, blog_info*/
	private List<Map<String, String>> _info_list = new ArrayList<Map<String,String>>();
	/** リスト項目のデータ 緊急情報のデータ*/
	private List<Map<String, String>> _notice_info= new ArrayList<Map<String,String>>();
	
	/** 新着情報のリンクボタン設定用クラス */
	private InfoClickListner infoClickListner = new InfoClickListner();
	
	/** ブログアプリヘルプページのURL */
	private static final String _BLOG_APP_HELP_URL = "http://androidapp-lite-help.solvolin.net/";

	@Override
	protected void beforeInitialize() {
		// The layout is set here, before initialize, so views looked up later already exist.
		super.beforeInitialize();
		/* set my-top layout */
		setContentView(R.layout.mytop);
		/* refresh preference data draft id */
		deleteDraftId();
		/* refresh the clear flag of article-list first page */
		deleteArticleClearFlag();
	}
	
	/*
	 * マイトップ画面コントローラメイン処理
	 * {@inheritDoc}
	 * @see jp.solvolin.blog_lite.framework.BlogActivity_Base#initialize()
	 */
	@Override
	protected void initialize() {
		/* if current account data is null, backto login-activity */
		if (getCurrentAccount() == null) {
			Dumper.d("---------getCurrentAccount-----------" + getCurrentAccount());
			// Request code 0 is what onActivityResult matches. After a successful login the screen
			// is built by calling initialize again, and a cancelled login finishes this screen.
			call_LoginActivity(0);
		} else {
			Dumper.d("--------getCurrentAccount---not null-------");
			/* setup view object of my-top activity */
			setupView();
			/* setup advertisement object of my-top activity */
			setupBead();
		}
	}
	
	/**
	 * 下書き記事保存用IDと画面コントローラ用下書きIDのリセット
	 */
	private void deleteDraftId() {
		// The draft file is reset each time this screen is created. -1 is written as the "no
		// draft" value, and the same file holds article_clear.
		SharedPreferences _pref = this.getSharedPreferences("draft", Context.MODE_PRIVATE);
		_pref.edit()
			 .putLong("draft_id", -1)	
			 .commit();
	}
	
	/**
	 * 新規投稿記事一覧画面の最新フラグをクリア（再読込になるようfalseにセットする
	 */
	private void deleteArticleClearFlag() {
		SharedPreferences _pref = this.getSharedPreferences("draft", Context.MODE_PRIVATE);
		_pref.edit()
			 .putBoolean("article_clear", false)	
			 .commit();
	}

	/**
	 * マイトップ画面の初期化（APIのコール、レポンスデータのマイトップ画面のビューへのセット
	 * 画面のコンテンツを構築するメインメソッド
	 */
	private void setupView() {
		/* get the data from API */
		AsyncTaskMyTop _accounts = new AsyncTaskMyTop();
		// Every call starts a new task, including Reload from the menu. Each successful run
		// rebuilds the adapter and re-registers the info links.
		_accounts.execute();
	}
	/**
	 * setup Bead ads
	 */
	private void setupBead() {
		// The sid must be set before requestAd. The ad is shown on Back and ended in destraction.
		Bead.setSid(this.getString(R.string.sid));
		Bead.setContentsOrientation(Bead.ContentsOrientation.Auto);
		Bead.requestAd(this);
	}
	
	/**
	 * call after initialize()
	 */
	@Override
	protected void afterInitialize() {
		super.afterInitialize();
		/* setup tool-bar(/action-bar) menu */
		setupActionBarMenu();
	}
	
	/** Google Analytics */
	@Override
	protected void onStart() {
		super.onStart();
		// This pairs with activityStop in onStop so the visible time of this screen is tracked.
		EasyTracker.getInstance().activityStart(this);
	}
	/** Google Analytics */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * setup action-bar menu
	 */
	private void setupActionBarMenu() {
		/* when use ActionBar */
		getActionBar()
			.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	/** call menu-contents */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_my_top, menu);
		return true;
	}
	
	/** call from OS, menu selected event listner */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			/** logout */
			case R.id.MyTop_Menu_Logout: {
				callLogOutDialog();
			} break;
			/** reload */
			case R.id.MyTop_Menu_Reload: {
				// Reload fetches again without going back through the login check in initialize.
				setupView();
			} break;
			/** about */
			case R.id.MyTop_Menu_About: {
				callAbout();
			} break;
			/** help */
			case R.id.MyTop_Menu_Help: {
				callHelp();
			} break;
			/** default */
			default: {
			} break;
		}
		// Every item, handled or not, is also passed to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * ログアウトダイアログの呼び出し
	 */
	private void callLogOutDialog() {
		LogOutDialog _LogOutDialog = new LogOutDialog(this);
		_LogOutDialog.setup();
		_LogOutDialog.show();
	}
	/**
	 * call About page
	 */
	private void callAbout() {
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}
	/**
	 * call Help(online) page by device browser
	 */
	private void callHelp() {
		Uri uri = Uri.parse(_BLOG_APP_HELP_URL);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
	
	/**
	 * when activity going to destory
	 * {@inheritDoc}
	 * @see jp.solvolin.blog_lite.framework.BlogActivity_Base#destraction()
	 */
	@Override
	protected void destraction() {
		// blogListView stays null until a fetch succeeds. It is still null when login was never
		// completed or the fetch failed or was cancelled.
		if(blogListView != null){
			/* action on setupView() */
			blogListView.setOnItemClickListener(null);
			blogListView.setAdapter(null);
			unregisterForContextMenu(blogListView);
		}
		
		/* action on setupBlogInfoView() */
		infoClickListner.destraction();
		// infoClickListner is null from here on, so destraction must be the last use of it.
		infoClickListner = null;
		/* 緊急情報エリアのリンクボタンのリスナセット解除 */
		LinearLayout _emergencyInfo = getViewById(R.id.blog_emergency_info);
		// The click listener is cleared even if no notice was ever shown. This is harmless,
		// because the view comes from the layout.
		_emergencyInfo.setOnClickListener(null);
		/** action on setupBead() */
		Bead.endAd();
	}
	
	/*
	 * {@inheritDoc}
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 0 comes only from call_LoginActivity. On RESULT_OK, initialize runs again, so the
		// blog list and ads are set up with the account that has just logged in.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			initialize();
		}
		/* if RESULT_CANCELED in LoginActivity, finish this(MyTopActivity) */
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			this.finish();
		}
	}
	
	/**
	 * call LoginActivity by intent
	 * @param 	accountIndex: index of the account to log in with
	 */
	public void call_LoginActivity(int accountIndex) {
		Intent intent = new Intent(this, LoginActivity.class);
		// The intent sets set_current_account to true, and the index comes from the caller;
		// initialize always passes 0.
		intent.putExtra("account_index", accountIndex);
		intent.putExtra("set_current_account", true);
		startActivityForResult(intent, 0);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * super is not called, so Back only shows an ad and does not finish this screen.
	 */
	@Override
	public void onBackPressed() {
		/* 戻るボタンで広告を表示 */
		Bead.showAd(this);
	}
	
	
	/*
	 * ブログのリストと新着情報のデータをAPIで取得するタスククラス
	 */
	private class AsyncTaskMyTop extends AsyncTask<Void, Void, Boolean> {
		/** API通信用プログレスダイアログ*/
		private LoadProgressBar progressBar;
		/** api client */
		private BlogAPI api;
		/** キャンセルフラグ */
		private boolean cancelFlag = false;

		@Override
		protected void onPreExecute() {
			/** display progressbar at center of screen */
			progressBar = new LoadProgressBar(MyTopActivity.this);
			progressBar.setCancelable(true);
			progressBar.show();
			progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// This calls the task's own onCancelled, not AsyncTask.cancel, so
					// doInBackground keeps running. The cancelFlag set there makes onPostExecute
					// drop the result.
					onCancelled();
				}
			});	
			super.onPreExecute();
		}
		
		/*
		 * logic to get blog list and info data
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// The info list is fetched only after the blog list succeeds. The first failure stops
			// the task.
			if ( ! setupBlogsAPI()) {
				return false;
			}
			/* call about info */
			if ( ! setupInfosAPI()) {
				return false;
			}
			return true;
		}
	
		/*
		 * UI logic after doInBackground()
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Dumper.d("--------BlogAPI result-------" + result);
			/** when cancelled from progressDialog */
			// infoClickListner is null once destraction has run, and then there is no screen to fill.
			if ( ! cancelFlag && infoClickListner != null) {
				// This is reached only when the dialog was not cancelled. After a cancel,
				// onCancelled has already dismissed the dialog and shown a toast.
				if (progressBar != null) {
					progressBar.dismiss();
					progressBar = null;
				}
				// The lists are drawn only when both API calls succeeded. On failure the toast was
				// already shown inside the failing call.
				if (result) {
					setupBlogListView();
					setupBlogInfoView();
				}
			}
			super.onPostExecute(result);
		}
		
		/*
		 * when progress bar is cancelled
		 * {@inheritDoc}
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			if (progressBar != null) {
				progressBar.dismiss();
				progressBar = null;
			}
			// api holds whichever client was created last, so a cancel during the info call stops
			// the info client, not the blogs client.
			if (api != null) {
				api.stop();
			}
			showToast(R.string.api_connect_cancel);
			cancelFlag = true;
		}
		
		/**
		 * call blgos/list API
		 */
		private boolean setupBlogsAPI() {
			 /* create request object */
			BlogsRequest req = new BlogsRequest();
			req.access_token = getCurrentAccount().get("access_token");
			/* create api client */
			api = new BlogAPI();
			/* get BlogList data of account from API-Server */
			Blogs res = api.blogs(req, null, true);
			
			/* execption check */
			if ( res.meta == null || 
					  ! res.isSucceed() || 
					  (res.isHttpStatus() != HttpURLConnection.HTTP_OK) ) {
				// A 503 response shows the maintenance message. Any other failure, including a
				// missing meta or an unsuccessful result with 200, shows the generic network
				// error.
				if (res.isHttpStatus() == HttpURLConnection.HTTP_UNAVAILABLE){
					showToast(R.string.under_maintenance);
				} else {
					showToast(R.string.network_fail);
				}
				return false;
			}
			Dumper.d("------bloglist-----" + _blog_list);
			// The field is replaced, not filled. The adapter built afterwards and
			// BlogListClickListener index this same list, so row position equals list index.
			_blog_list = res.response.blog_list;
			
			return true;
		}
		/**
		 * call info_list API
		 */
		private boolean setupInfosAPI() {
			/* create get-api request object */
			InfoRequest req = new InfoRequest();
			req.access_token = getAccessToken();
			/* create api client */
			api = new BlogAPI();
			InfoList res = api.info_list(req, null, true);
			/* execption check */
			if ( res.meta == null || 
					  ! res.isSucceed() || 
					  (res.isHttpStatus() != HttpURLConnection.HTTP_OK) ) {
				if (res.isHttpStatus() == HttpURLConnection.HTTP_UNAVAILABLE){
					showToast(R.string.under_maintenance);
				} else {
					showToast(R.string.network_fail);
				}
				return false;
			}
			_info_list = res.response.info_list;
			_notice_info= res.response.notice_list;
			
			return true;
		}
		
		/** set blog list data on screen */
		private void setupBlogListView() {
			/* API-Response-data list to ListView adapter */
			BlogListAdapter _blogAdapter = new BlogListAdapter(getApplicationContext(),
																			  R.layout.blog_list_row, 
																			  _blog_list);
			/* get ListView */
			blogListView = getViewById(R.id.blog_list);
			/* set adapter to ListView */
			blogListView.setAdapter(_blogAdapter);
			/* listner for select blog from list */
			blogListView.setOnItemClickListener(new BlogListClickListener());
		}
		
		/** set blog announcement data on screen */
		private void setupBlogInfoView() {
			/* resource helper */
			R_Util r_Util = new R_Util();
			
			// Info entries map to view ids by name in order: first entry to blog_info1, second to
			// blog_info2, and so on. The layout needs as many blog_infoN views as there are
			// entries.
			int _dataId = 1;
			
			/* blog-announcement-data(blog_info1, blog_info2, ...) to display*/
			for (Map<String, String> _info : _info_list) {
				/* blog infomation data */
				int _resId = r_Util.getR_id("blog_info" + String.valueOf(_dataId));
				TextView _textView = getViewById(_resId);
				_textView.setText(TextProcessing.textOmission(_info.get("subject"), 23, true));
				
				/* resister linear for open the web-page URL */
				infoClickListner.registationInfoListner(_resId, _info.get("page_url"));
				
				_dataId++;
			}
			
			/* notice infomationn at display center, setup */
			if ( ! _notice_info.isEmpty()) {
				/* get the name of string value from notice info layout */
				TextView _textView = getViewById(R.id.blog_emergency_info_text);
				/* set the subject at display */
				_textView.setText(TextProcessing.textOmission(_notice_info.get(0).get("subject"), 23, true));
				/* resister to linear listner for open the web-page URL */
				infoClickListner.registationInfoListner(R.id.blog_emergency_info, _notice_info.get(0).get("page_url"));
				/* set listner on the notice layout (button) */
				LinearLayout _emergencyInfo  = getViewById(R.id.blog_emergency_info);
				_emergencyInfo.setOnClickListener(infoClickListner);
			}
		}
	}
	
	/**
	 * when selected blog from list, call ArticlePostActivity page.
	 * リストから選択されたブログを取得し、ArticlePostActivityに渡しながら呼び出す
	 */
	private class BlogListClickListener implements AdapterView.OnItemClickListener {
		/** OnItemClickListener */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/* get blog infomation */
			Map<String, String> _blog_info = _blog_list.get(position);
			Intent intent = new Intent(MyTopActivity.this, ArticlePostActivity.class);
			intent.putExtra("blogid", _blog_info.get("id"));
			intent.putExtra("current_blog_title", _blog_info.get("title"));
			intent.putExtra("my_blog", _blog_info.get("page_url"));
			intent.putExtra("post_twitter", _blog_info.get("post_twitter"));
			intent.putExtra("post_facebook", _blog_info.get("post_facebook"));
			intent.putExtra("enable_twitter", _blog_info.get("enable_twitter"));
			intent.putExtra("enable_facebook", _blog_info.get("enable_facebook"));
			intent.putExtra("cache_width_thumbnail", _blog_info.get("cache_width_thumbnail"));
			startActivity(intent);
		}
	}
	
	
	/**
	 * set blogInformation item data to blog-item row
	 * ブログ一覧Viewに表示するためのデータアダプタ
	 */
	private class BlogListAdapter extends ArrayAdapter<Map<String, String>> {
		private final Context _context;
		private final int _textViewResourceId;
		private final List<Map<String, String>> _items;
		private final LayoutInflater _inflater;

		public BlogListAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects) {
			super(context, textViewResourceId, objects);
			this._context = context;
			this._textViewResourceId = textViewResourceId;
			// This is the same list object passed in, not a copy. A reload builds a new adapter
			// around the new list.
			this._items = objects;
			this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * ブログ一覧の1行分のViewを生成する
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// 再利用可能なViewがない場合のみ、レイアウトファイルからViewを生成する
			if (convertView == null) {
				view = _inflater.inflate(_textViewResourceId, null);
			}
			
			// positionの取得
			Map<String, String> _item = _items.get(position);
			
			// Both branches set a background because rows are recycled; a reused odd row would
			// otherwise keep the gray.
			if (position % 2 != 0)
			{
				((LinearLayout) view.findViewById(R.id.blog_list_row)).setBackgroundResource(R.drawable.list_background_gray);
			} else {
				((LinearLayout) view.findViewById(R.id.blog_list_row)).setBackgroundColor(0xFFFFFF);
			}
			
			// ブログ名(タイトル)
			((TextView) view.findViewById(R.id.blog_title)).setText(_item.get("title"));
			// URL
			((TextView) view.findViewById(R.id.blog_url)).setText(_item.get("page_url"));
			// ブログアイコンの差し替え
			if(_item.get("type").equals("normal")){
				/* マイブログ */
				((ImageView) view.findViewById(R.id.blog_icon)).setImageResource(R.drawable.icon_myblog);
			} else {
				/* 共有ブログ */
				((ImageView) view.findViewById(R.id.blog_icon)).setImageResource(R.drawable.icon_shareblog);
			}
			return view;
		}
	}
	
	/**
	 * マイトップページ上部に表示するお知らせのリンクボタンに登録するリスナークラス
	 * ボタンのソースIDをMap型で登録していく
	 */
	private class InfoClickListner implements View.OnClickListener {
		/** view-id list, Data of int id and String url for move to browser*/
		@SuppressLint("UseSparseArrays")
		Map<Integer, String> urlMap = new HashMap<Integer, String>();
		
		/**
		 * registration to listner
		 * リスナー登録用メソッド
		 * @param int 	_viewId registration-source-view id
		 * @param String 	_url is open link url at browser
		 */
		public void registationInfoListner(int _viewId, String _url) {
			/* set on click listner for this class from callTarget View */
			View v = findViewById(_viewId);
			// The map is keyed by view id, so registering an id again, as a reload does, replaces
			// its URL.
			v.setOnClickListener(this);
			/* put to hashMap for create intent */
			urlMap.put(_viewId, _url);
		}
		
		/**
		 * 登録したViewがクリックされた時にURL取得してwebブラウザーにリンク
		 * @param	View v		registation-source-view call-back
		 */
		@Override
		public void onClick(View v) {
			assert (urlMap.get(v.getId()) != null): "view.getId() returned invalid id.";
			/* from hashMap, get url of registationId */
			String _url_str = urlMap.get(v.getId());
			// An empty URL means the item has no link, and the click does nothing.
			if (! _url_str.equals("")) {
				/* create intent for call device web browser */
				Uri _url_uri = Uri.parse(_url_str);
				Intent intent = new Intent(Intent.ACTION_VIEW, _url_uri);
				Dumper.d("----uri----", _url_uri);
				/* call browser at device */
				startActivity(intent);
			}
		}
		
		/** destraction */
		public void destraction() {
			// After this, registering or clicking fails. It is called only from the activity's
			// destraction.
			urlMap = null;
		}
	}
}
