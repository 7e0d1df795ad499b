/*
 * Shows the posts of one blog in a paged list and routes to the post editor, the draft list or the
 * blog's web page. Blog identity and sharing settings arrive as intent extras and are forwarded
 * unchanged to whichever screen opens next. Each page is fetched by AsyncTaskArticleList behind a
 * progress dialog. The first result becomes article_list, and a copy with shortened bodies feeds
 * the adapter. Later pages from the footer button are appended to both lists in parallel, so a row
 * position indexes the same post in each, and articleCount counts successful loads to set the next
 * offset.
 */
package jp.solvolin.blog_lite.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.request.ArticleListRequest;
import jp.solvolin.blog_lite.api.response.ArticleList;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.post_util.TextProcessing;
import jp.solvolin.blog_lite.wedgets.LoadProgressBar;

public class ArticleListActivity extends BlogActivity_Base {

	/**
	 * Posts as returned by the API with full bodies; handed to the editor on a row tap.
	 */
	private List<Map<String, String>> article_list = null;
	/**
	 * Per-post copies whose body is shortened for display; this is the adapter's backing list, so
	 * rows stay aligned with article_list.
	 */
	private List<Map<String, String>> article_list_view = null;
	private String blogId = null;
	private String blogTitle = null;

	/**
	 * Length passed to TextProcessing.textOmission when shortening bodies for the list rows.
	 */
	private static final int BODY_LENGTH = 20;
	private ListView articleListView = null;
	private ArticleListAdapter articleAdapter;
	private String myBlogUrl = null;

	private String enableFacebook;
	private String enableTwitter;
	private String postFacebook;
	private String postTwitter;
	private String cacheWidthThumbnail;


	@Override
	protected void beforeInitialize() {
		super.beforeInitialize();
		setContentView(R.layout.article_list);
	}

	@Override
	protected void initialize() {

		setBlogInfo();
		setupArticleList();

	}

	@Override
	protected void afterInitialize() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics 解析用
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Google Analytics 解析用
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * 別のActivityから渡されたBlog情報を取得
	 */
	private void setBlogInfo() {
		// BlogIdを保持、対象のBlogIdの記事リストを取得する。
		Intent i = getIntent();
		// All extras are kept as received; a missing one stays null and is forwarded as null.
		blogId = i.getStringExtra("current_blog_id");
		blogTitle = i.getStringExtra("current_blog_title");
		myBlogUrl = i.getStringExtra("my_blog");


		enableFacebook = i.getStringExtra("enable_facebook");
		enableTwitter = i.getStringExtra("enable_twitter");
		postFacebook = i.getStringExtra("post_facebook");
		postTwitter = i.getStringExtra("post_twitter");

		cacheWidthThumbnail = i.getStringExtra("cache_width_thumbnail");

	}

	/*
	 *  オプションメニュー（本体にあるメニューボタンを押した場合）
	 */
	private static final class M {
		/**
		 * Each constant serves as both group id and item id in onCreateOptionsMenu, and
		 * onMenuItemSelected switches on the item id.
		 */
		public static final int article_post = 0;
		public static final int draft_list = 1;
		public static final int my_blog_show = 2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		// Columns map to menu.add arguments, then setShowAsAction and setIcon.
		int[][] menuPackArray = {
				// group id, item id, order, title resource id, how show, icon id
				{M.article_post, M.article_post, 0, R.string.menu_article_post, MenuItem.SHOW_AS_ACTION_ALWAYS, android.R.drawable.ic_menu_edit},
				{M.draft_list, M.draft_list, 0, R.string.menu_draftlist, MenuItem.SHOW_AS_ACTION_NEVER, 0},
				{M.my_blog_show, M.my_blog_show, 0, R.string.menu_my_blog_show, MenuItem.SHOW_AS_ACTION_NEVER, android.R.drawable.ic_menu_share},
		};


		for (int[] pack : menuPackArray) {
			MenuItem added = menu.add(pack[0], pack[1], pack[2], getString(pack[3]));
			added.setShowAsAction(pack[4]);
			added.setIcon(pack[5]);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each known item is routed, then handling still falls through to the superclass.
		switch (item.getItemId()) {
		case M.article_post:
			call_ArticlePost();
			break;
		case M.draft_list:
			call_DraftList();
			break;
		case M.my_blog_show:
			call_MyBlog();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * ユーザーのブログを表示
	 */
	private void call_MyBlog() {

		Uri uri = Uri.parse(myBlogUrl);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	/**
	 * 下書きリストの呼び出し
	 */
	private void call_DraftList() {

		Intent i = new Intent(ArticleListActivity.this, DraftListActivity.class);
		// The draft list reads the blog id as current_blog_id, while the editor in
		// call_ArticlePost gets it as blogid.
		i.putExtra("current_blog_id", blogId);
		i.putExtra("current_blog_title", blogTitle);
		i.putExtra("my_blog", myBlogUrl);

		i.putExtra("enable_twitter",enableTwitter);
		i.putExtra("enable_facebook",enableFacebook);
		i.putExtra("post_twitter",postTwitter);
		i.putExtra("post_facebook",postFacebook);
		i.putExtra("cache_width_thumbnail",cacheWidthThumbnail);
		startActivity(i);
		// This screen is closed, so going back from the draft list does not return here.
		finish();
	}

	/**
	 * 記事投稿画面の呼び出し
	 */
	private void call_ArticlePost() {
		Intent i = new Intent(ArticleListActivity.this, ArticlePostActivity.class);
		i.putExtra("blogid", blogId);
		i.putExtra("current_blog_title", blogTitle);
		i.putExtra("my_blog", myBlogUrl);

		i.putExtra("enable_facebook",enableFacebook);
		i.putExtra("enable_twitter",enableTwitter);
		i.putExtra("post_facebook",postFacebook);
		i.putExtra("post_twitter",postTwitter);
		i.putExtra("cache_width_thumbnail",cacheWidthThumbnail);
		// CLEAR_TOP closes any activities above an existing editor instance in the task before it
		// is shown.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	/**
	 * 記事リストのセットUP
	 */
	private void setupArticleList() {
		// 記事リスト読み込み
		ArticleListRequest articleListRequest = new ArticleListRequest();
		// The first request leaves offset and limit at their request defaults.
		articleListRequest.access_token = getAccessToken();
		articleListRequest.blog_id = blogId;
		AsyncTaskArticleList task = new AsyncTaskArticleList(articleListRequest, true);
		task.execute();

	}

	/**
	 * article_list を article_list_view にコピー。
	 */
	private void copyArticleViewList(List<Map<String, String>> articles) {
		// Each map is copied so shortening bodies in the view list leaves the originals in
		// article_list intact.
		article_list_view = new ArrayList<Map<String, String>>();
		for (int i = 0; i < articles.size(); i++) {
			Map<String, String> article = articles.get(i);
			article_list_view.add(new HashMap<String, String>(article));
		}
	}

	/**
	 * 省略してlistviewに表示する。
	 */
	private void setupArticleListLightView() {
		// Loops over article_list's size, which equals the view list's size right after
		// copyArticleViewList.
		for (int i = 0; i < article_list.size(); i++) {
			String body = TextProcessing.textOmission(article_list_view.get(i).get(KEY_BODY), BODY_LENGTH, false);
			Dumper.d("--------listview-body----------" + body);
			Map<String, String> articleLightMap = article_list_view.get(i);
			// The map is changed in place; the set call stores the same reference back.
			articleLightMap.put(KEY_BODY, body);
			article_list_view.set(i, articleLightMap);
		}
	}
	private static final String KEY_BODY = "body";

	/**
	 * ブログタイトルを設定
	 */
	private void setupBlogTitle() {
		TextView textView = (TextView) findViewById(R.id.blog_title);
		textView.setText(blogTitle);
	}

	/**
	 * 記事リストのリスト表示を構成。
	 */
	private void setupArticleListView() {
		if (article_list == null && article_list_view == null) {
			// 記事表示リストを読み込めなかった場合終了
			return;
		}
		// 記事リスト一行毎に本文を省略
		setupArticleListLightView();
		articleAdapter = new ArticleListAdapter(getApplicationContext(), R.layout.article_list_row, article_list_view);

		// ListViewにAdapterをセットする
		articleListView = getViewById(R.id.article_list_view);
		// The footer is added before setAdapter; older ListView versions reject addFooterView once
		// an adapter is set.
		setupFooterButton();
		articleListView.setAdapter(articleAdapter);
		articleListView.setOnItemClickListener(new ArticleListClickListner());
	}

	/**
	 * フッターのボタンの処理
	 */
	private View footer;
	/**
	 * Page size for later loads, and the threshold below which a page is treated as the last one.
	 */
	private final int MAX_COUNT = 20;
	/**
	 * Incremented after each successful load, first page included, so the next offset is 20 times
	 * it: after the first load the footer asks for offset 20, after the second offset 40.
	 */
	private int articleCount = 0;
	private boolean articleListLoadFlag = false;
	private void setupFooterButton() {
		// A first page with fewer than 10 posts is taken as complete: no footer is added and the
		// all-loaded toast is shown.
		if (article_list.size() < 10) {
			// 記事が10件未満の場合フッターのボタンを作らない
			if (footer != null) {
				// Removes a footer left from an earlier setup so no stale load button remains.
				articleListView.removeFooterView(footer);
			}
			showToast(R.string.all_article_load_message);
		} else {
			// フッター生成
			footer = getLayoutInflater().inflate(R.layout.article_list_footer, null);
			Button footerBtn = (Button) footer.findViewById(R.id.add_article_row);
			footerBtn.setOnClickListener(new FooterBtnClickListner());

			articleListView.addFooterView(footer);
		}
	}

	/**
	 * フッターのボタンが押された時の処理...追加読み込み（追加読み込みの処理）
	 */
	private class FooterBtnClickListner implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			additionalReading();
		}

		private void additionalReading() {
			if (articleListLoadFlag == false) {
				try {
					articleListLoadFlag = true;
					addArticleList();
				} catch (IOException e) {
					e.printStackTrace();
				}
				articleListLoadFlag = false;
			}
		}

		private void addArticleList() throws IOException {
			ArticleListRequest articleListRequest = new ArticleListRequest();
			articleListRequest.access_token = getAccessToken();
			articleListRequest.blog_id = blogId;
			articleListRequest.offset = MAX_COUNT * articleCount;
			articleListRequest.limit = MAX_COUNT;
			// false marks this as an appended page, so setupUIThread adds rows instead of
			// replacing the list.
			AsyncTaskArticleList task = new AsyncTaskArticleList(articleListRequest, false);
			task.execute();

		}

	}

	/**
	 * addArticleLists
	 */
	private void addArticleLists(List<Map<String, String>> addArticles) {
		for (int i = 0; i < addArticles.size(); i++) {
			// 読み込みデータを、原文用データと参照用データに分けてリストに加える（追加する）。
			Map<String, String> newArticle = addArticles.get(i);
			// The unshortened map goes to article_list and a shortened copy to the adapter, at the
			// same index.
			article_list.add(newArticle);
			Map<String, String> newArticleCopy = new HashMap<String, String>(newArticle);
			String body = newArticleCopy.get(KEY_BODY);
			newArticleCopy.put(KEY_BODY, TextProcessing.textOmission(body, BODY_LENGTH, false));
			Dumper.d("------add---body----------" + TextProcessing.textOmission(body, BODY_LENGTH, false));
			// ArrayAdapter.add appends to its backing list, which is article_list_view, and
			// refreshes the ListView.
			articleAdapter.add(newArticleCopy);
		}
	}

	/**
	 * 記事リストのアイテムがクリックされた時の処理<br>
	 * 本文を記事投稿画面に表示させるために受け渡す。
	 */
	private class ArticleListClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 本文をリストのものから受け取り。投稿部に表示させるために投稿画面に受け渡す。
			Map<String, String> article = article_list.get(position);
			Intent i = new Intent(ArticleListActivity.this, ArticlePostActivity.class);
			i.putExtra("article_list", true);
			i.putExtra("blogid", blogId);
			i.putExtra("article_id", article.get("id"));
			i.putExtra("article_title", article.get("subject"));
			i.putExtra("text_body", article.get(KEY_BODY));
			Dumper.d("------ArticleListClickListner--------" + article.get(KEY_BODY));
			i.putExtra("category_id",article.get("category_id"));
			Dumper.d("--category_id----" + article.get("category_id"));

			i.putExtra("current_blog_title",blogTitle);
			i.putExtra("my_blog",myBlogUrl);

			i.putExtra("enable_facebook",enableFacebook);
			i.putExtra("enable_twitter",enableTwitter);
			i.putExtra("post_facebook",postFacebook);
			i.putExtra("post_twitter",postTwitter);
			i.putExtra("cache_width_thumbnail",cacheWidthThumbnail);

			Dumper.d("---enableFacebook---enableTwitter--postFacebook---postTwitter-----------"
					+ enableFacebook + enableTwitter + postFacebook + postTwitter);

			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

	}

	/**
	 * 記事リストのアダプター
	 */
	private class ArticleListAdapter extends ArrayAdapter<Map<String, String>> {

		private final int textViewResourceId;
		private final List<Map<String, String>> items;
		private final LayoutInflater inflater;

		public ArticleListAdapter(Context context, int textViewResourceId,
				List<Map<String, String>> objects) {
			super(context, textViewResourceId, objects);

			this.items = objects;
			this.textViewResourceId = textViewResourceId;
			this.inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Views are inflated only when no recycled view is offered.
			if (convertView == null) {
				view = inflater.inflate(textViewResourceId, null);
			}

			Map<String, String> item = items.get(position);
			// Odd rows get the gray background and even rows an explicitly transparent color,
			// because a recycled view may still carry the gray drawable.
			if (position % 2 != 0) {
				((LinearLayout) view.findViewById(R.id.article_list_row)).setBackgroundResource(R.drawable.list_background_gray);
			} else {
				((LinearLayout) view.findViewById(R.id.article_list_row)).setBackgroundColor(0x00FFFFFF);
			}
			((TextView) view.findViewById(R.id.article_title)).setText(item.get("subject"));
			((TextView) view.findViewById(R.id.article_body)).setText(item.get(KEY_BODY));
			((TextView) view.findViewById(R.id.article_time_stamp)).setText(item.get("createstamp"));
			return view;
		}

	}

	/**
	 * 記事リストから記事を取得する非同期クラス
	 */
	private class AsyncTaskArticleList extends AsyncTask<Void, Void, ArticleList> {

		private BlogAPI api;
		private final ArticleListRequest request;
		private LoadProgressBar progressBar;
		/**
		 * true replaces the list and builds the view; false appends a further page.
		 */
		private boolean setupFirst = false;
		/**
		 * Set when the dialog is cancelled, so a result that still arrives is ignored by
		 * onPostExecute.
		 */
		private boolean cancelFlag = false;

		public AsyncTaskArticleList(ArticleListRequest request, boolean setupFirst) {
			super();
			this.request = request;
			this.setupFirst = setupFirst;
		}

		/**
		 * 処理の前に行うメソッド
		 */
		@Override
		protected void onPreExecute() {
			// プログレスバーのインスタンス生成
			progressBar = new LoadProgressBar(ArticleListActivity.this);
			// Touching outside does not dismiss the dialog; only a cancel, such as the back key,
			// triggers the listener below.
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.show();
			// プログレスバーキャンセル時の処理
			progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Calls this task's onCancelled directly; the AsyncTask itself is not
					// cancelled, so its result is still delivered and filtered by cancelFlag.
					onCancelled();
				}
			});

			super.onPreExecute();
		}

		/**
		 * 読み込み処理実行
		 */
		@Override
		protected ArticleList doInBackground(Void... params) {
			// API呼び出し
			api = new BlogAPI();
			// Runs off the UI thread; api is kept in a field so onCancelled can stop the
			// connection.
			return api.article_list(request, null, true);
		}

		/**
		 * 読み込み結果処理<br>
		 * キャンセルされていないーーーーーーーーーーーーーーーーーーーーーーーーーー>> メイン画面構築<br>
		 * API呼び出し失敗,最後まで実行したけどレスポンスがないーーーーーー>> メッセージ出力<br>
		 * キャンセルされた-------------------------------->> 何もしない<br>
		 */
		@Override
		protected void onPostExecute(ArticleList res) {


			// Returning here also skips dismissing the dialog, which onCancelled has already done.
			if (cancelFlag) {
				return;
			}

			// レスポンスが正しく取得できたかのチェック
			if ((res.meta != null) && res.isSucceed() && (res.isHttpStatus() == 200) && res.response != null) {
				// 記事リストの設定
				setupUIThread(res);
				// Only successful loads advance the page counter, so a failed footer load retries
				// the same offset.
				articleCount++;
			} else {
				// For failed results, 503 is shown as maintenance and anything else as a network
				// failure.
				if (res.isHttpStatus() == 503) {
					// 503 メンテナンス
					showToast(R.string.under_maintenance);
				} else {
					showToast(R.string.network_fail);
				}
			}
			if (progressBar != null) {
				progressBar.dismiss();
				progressBar = null;
			}
			super.onPostExecute(res);
		}

		/**
		 * 記事リストの読み込み処理。<br>
		 * 最初の読み込みの場合、記事リストを表示<br>
		 * 追加読み込みでMAX_COUNT以上読み込んでいる場合、追加読み込み<br>
		 * それ以外の場合、うしろのボタンを削除して追加メッセージを出力<br>
		 */
		private void setupUIThread(ArticleList res) {
			Dumper.d("-----------------res-list--------------------" + res.response.post_list);
			if (setupFirst) {
				// 記事リストをセットアップに設定
				article_list = res.response.post_list;
				// 記事リストをコピーして保持
				copyArticleViewList(article_list);
				// ブログタイトルを設定
				setupBlogTitle();
				// 記事リストを表示
				setupArticleListView();
			} else {
				// An empty or short page, for example 7 posts against MAX_COUNT 20, is the last
				// one: the footer goes and the all-loaded toast shows. A full page of 20 keeps the
				// footer, and the next tap asks for the following offset.
				if (res.response.post_list.isEmpty()
						|| res.response.post_list.size() < MAX_COUNT && !setupFirst) {
					articleListView.removeFooterView(footer);
					addArticleLists(res.response.post_list);
					showToast(R.string.all_article_load_message);
				} else {
					// 記事リスト追加
					addArticleLists(res.response.post_list);
				}
			}
		}

		/**
		 * 処理のキャンセル時、プログレスバーを閉じてAPI通信を停止する
		 */
		@Override
		protected void onCancelled() {
			if (progressBar != null) {

				progressBar.dismiss();
				progressBar = null;
			}
			if (api != null) {

				api.stop();
			}
			showToast(R.string.api_connect_cancel);
			cancelFlag = true;
		}
	}


	@Override
	protected void destraction() {

	}
}
