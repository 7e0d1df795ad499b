/*
 * Screen for writing a blog article. It reads the calling intent to decide whether it is editing a
 * posted article, resuming a draft or starting fresh, loads the blog's categories from the API,
 * and shows the body in a JavaScript-enabled WebView preview. The preview page can call JSObject
 * through the "Context" interface to open the description editor; the editor's result rebuilds the
 * HTML, reloads the preview and saves a draft. The draft id is kept both in mDraftId and under
 * "draft_id" in the "draft" shared preferences. Posting builds a PostSets holding either a new or
 * an edit request, chosen by whether article_id is null, and hands it to ArticlePostDialog with
 * matching public and private runnables.
 */
package jp.solvolin.blog_lite.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.request.ArticleEditRequest;
import jp.solvolin.blog_lite.api.request.ArticleNewRequest;
import jp.solvolin.blog_lite.api.request.CategoryListRequest;
import jp.solvolin.blog_lite.api.request.CategoryNewRequest;
import jp.solvolin.blog_lite.api.response.CategoryList;
import jp.solvolin.blog_lite.api.response.CategoryNew;
import jp.solvolin.blog_lite.configure.ArticleEditConf;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;
import jp.solvolin.blog_lite.framework.utility.DescriptionEditHtmlConvert;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.framework.utility.U;
import jp.solvolin.blog_lite.post_util.DraftSave;
import jp.solvolin.blog_lite.post_util.PostEditRunnable;
import jp.solvolin.blog_lite.post_util.PostNewRunnable;
import jp.solvolin.blog_lite.post_util.PostSets;
import jp.solvolin.blog_lite.post_util.TextProcessing;
import jp.solvolin.blog_lite.wedgets.ArticlePostDialog;
import jp.solvolin.blog_lite.wedgets.CategoryListDialog;

public class ArticlePostActivity extends BlogActivity_Base implements ArticleEditConf{
	private static final String TAG = "ArticlePostActivity : ";
	private static final String TAG_DRAFT_ID = "tag_draft_id";
	
	/**
	 * Rows with "id" and "name" keys, replaced only by a successful categoryFromAPI; while it is
	 * null, attachCategoryList and the default branch of setupViewCategoryList do nothing.
	 */
	public List<Map<String,String>> category_list = null;
	/**
	 * Starts as "1" and is overwritten by the API; the value "0" makes getDefaultCategoryId fall
	 * back to the first listed category.
	 */
	private String defaultCategoryId = "1";
	/**
	 * Category id to name, rebuilt by attachCategoryList and used to label the category button.
	 */
	private HashMap<String, String> categoryMap;
	/**
	 * Category names in API order, handed to CategoryListDialog.
	 */
	private String[] categories = null;
	public Button categorySelect;
	private String blog_id = null;
	private WebView mWebPreView = null;
	/**
	 * Null means a new article; non-null switches request building and posting to the edit
	 * variants.
	 */
	private String article_id = null;
	
	private ArticlePostDialog dialog;
	private String defaultCategoryName;

	private String currentBlogTitle;
	private String myBlogUrl;
	private String postTwitter;
	private String postFacebook;
	private String enableTwitter;
	private String enableFacebook;

	private String cacheWidthThumbnail;

	/**
	 * Plain-text body with real newlines, derived from _descriptionHtml or returned by the editor;
	 * _descriptionHtml is what the preview shows and what gets posted.
	 */
	protected String _descriptionText = "";
	protected String _descriptionHtml = "";
	protected ArrayList<String> uris = null;

	/**
	 * An empty string means no category chosen yet, which setupViewCategoryList replaces with the
	 * default.
	 */
	public String category_id = "";
	/**
	 * Null means no saved draft; the preferences copy uses -1 for the same state.
	 */
	public Long mDraftId = null;

	@Override
	protected void beforeInitialize(){
		setContentView(R.layout.article_post);
	}
	
	@Override
	protected void initialize() {
		// Must run before afterInitialize, because setupViews reads the title, body and category
		// fields this fills.
		checkCallActivity();
		setupActionBarMenu();
	}
	
	@Override
	protected void afterInitialize() {
		super.afterInitialize();
		Dumper.d("--------------------afterinitialize----------------");
		setupViews();
	}
	
	@Override
	protected void destraction(){
		purgeWebView();
	}
	@Override
	protected void onStart(){
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop(){
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume(){
		// Runs on every resume, before super, so a pending "article_clear" flag in the "draft"
		// preferences wipes the form first.
		articleClearCheck();
		super.onResume();
	}

	/**
	 * Stops loading and detaches clients, clears the cache and every cookie in the shared
	 * CookieManager, then removes the view from the root and nulls the field; a second call does
	 * nothing because of the null check.
	 */
	public void purgeWebView(){
		if (mWebPreView != null){
			mWebPreView.stopLoading();
			mWebPreView.setWebChromeClient(null);
			mWebPreView.setWebViewClient(null);
			mWebPreView.clearCache(true);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			unregisterForContextMenu(mWebPreView);
			((ViewGroup)findViewById(R.id.root)).removeView(mWebPreView);
			mWebPreView.removeAllViews();
			mWebPreView = null;
		}		
	}
	/**
	 * データ整理をする
	 */
	
	@SuppressLint("DefaultLocale")
	public void buildData(){
		// New-article path: only copies the blog and sharing extras, leaving body, title and
		// category empty.
		Intent i = getIntent();
		blog_id = i.getStringExtra("blogid");
		currentBlogTitle = i.getStringExtra("current_blog_title");
		myBlogUrl = i.getStringExtra("my_blog");
		postTwitter = i.getStringExtra("post_twitter");
		postFacebook = i.getStringExtra("post_facebook");
		enableTwitter = i.getStringExtra("enable_twitter");
		enableFacebook = i.getStringExtra("enable_facebook");
		cacheWidthThumbnail = i.getStringExtra("cache_width_thumbnail");
	}
	
	private void checkCallActivity(){
		//mDraftIdを初期化する
		mDraftId = null;
		deleteDraftId();
		Intent i = getIntent();
		//ArticleListActivityから呼ばれたとき
		if (i.getBooleanExtra("article_list", false)) {
			fromArticleListActivity();
		//DraftListActivityから呼ばれたとき
		} else if (i.getBooleanExtra("draft_list",false)){
			fromDraftListActivity();
		}else
		buildData();
		buildCategory();
	}
	
	private void fromArticleListActivity(){
		Intent i = getIntent();
		blog_id = i.getStringExtra("blogid");
		article_id = i.getStringExtra("article_id");
		EditText editText = getViewById(R.id.article_post_tile_text);
		editText.setText(i.getStringExtra("article_title"));
		
		Dumper.d("-----ArticleListArticlePostActivity-------" + i.getStringExtra("text_body"));
		// Emoji references are turned into local full paths so the preview can display them.
		_descriptionHtml = DescriptionEditHtmlConvert.convert2LocalEmojiFullPath(i.getStringExtra("text_body"));
		Dumper.d("-----ArticleListArticlePostActivity---description html----" + _descriptionHtml);
		
		// Example: "a<br />\nb" becomes "a\nb"; a "<br>" with no newline after it is left in
		// place.
		_descriptionText = _descriptionHtml.replaceAll("<br\\s*/?>\\n", "\n");
		Dumper.d("------------fromArticleListActivity---------------"+_descriptionText);
		category_id = i.getStringExtra("category_id");
		currentBlogTitle = i.getStringExtra("current_blog_title");
		myBlogUrl = i.getStringExtra("my_blog");
		enableFacebook = i.getStringExtra("enable_facebook");
		enableTwitter = i.getStringExtra("enable_twitter");
		postFacebook = i.getStringExtra("post_facebook");
		postTwitter =i.getStringExtra("post_twitter");
		cacheWidthThumbnail = i.getStringExtra("cache_width_thumbnail");
	}
	
	private void fromDraftListActivity(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("subject");
		_descriptionHtml = DescriptionEditHtmlConvert.convert2LocalEmojiFullPath(intent
				.getStringExtra("text_body"));
		// The draft body goes through the full-path conversion, then the relative-path one, and
		// only then are image URIs pulled out of the HTML.
		_descriptionHtml = DescriptionEditHtmlConvert.convert2LocalEmojiRelativePath(_descriptionHtml);
		uris = DescriptionEditHtmlConvert.getImageUri(_descriptionHtml);
		_descriptionText = _descriptionHtml.replaceAll("<br\\s*/?>\\n","\n");
		blog_id = intent.getStringExtra("blogid");
		// Defaults to -1 when the extra is missing, which the preferences already treat as no
		// draft.
		long draft_id = intent.getLongExtra("draft_id", -1);
		mDraftId = draft_id;
		saveDraftId(mDraftId);
		category_id = intent.getStringExtra("category_id");
		article_id = intent.getStringExtra("article_id");
		currentBlogTitle = intent.getStringExtra("current_blog_title");
		myBlogUrl = intent.getStringExtra("my_blog");
		enableFacebook = intent.getStringExtra("enable_facebook");
		enableTwitter = intent.getStringExtra("enable_twitter");
		postFacebook = intent.getStringExtra("post_facebook");
		postTwitter =intent.getStringExtra("post_twitter");
		cacheWidthThumbnail = intent.getStringExtra("cache_width_thumbnail");
		// Only checked when Java assertions are enabled; otherwise missing extras pass silently.
		assert draft_id != -1
				&& title != null
				&& _descriptionHtml != null
				&& blog_id != null : "Extras params insufficient";
		EditText editText = getViewById(R.id.article_post_tile_text);
		editText.setText(title);
	}
	
	/**
	 * カテゴリーを取得する
	 */
	public void buildCategory(){
		// The request runs on the calling thread. If it fails, attachCategoryList rebuilds from
		// whatever list was held before.
		categoryFromAPI();
		attachCategoryList();
	}
	
	public void setupActionBarMenu() {
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.activity_article_post, menu);
	    return true;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void setupViews() {
		//現在のブログの名前をセットする
		TextView blogTitle = getViewById(R.id.blog_title);
		// The blog name is shortened via TextProcessing.textOmission with a limit of 15.
		blogTitle.setText(TextProcessing.textOmission(currentBlogTitle,15,false));
		Button categoryAdd = getViewById(R.id.article_post_category_add);
		CustomOnClickListener l = new CustomOnClickListener();
		categoryAdd.setOnClickListener(l);
		categorySelect = getViewById(R.id.article_post_category_select);
		categorySelect.setOnClickListener(l);
		// Must come after categorySelect is assigned, since it sets that button's label.
		setupViewCategoryList();
		((EditText)getViewById(R.id.article_post_tile_text)).setHint(R.string.title);
		mWebPreView = getViewById(R.id.article_post_preview);
		mWebPreView.getSettings().setJavaScriptEnabled(true);
		// JavaScript is enabled so the template's scripts can reach JSObject under the name
		// "Context".
		mWebPreView.addJavascriptInterface(new JSObject(), "Context");
		// The asset base URL lets the preview template resolve asset-relative paths.
		mWebPreView.loadDataWithBaseURL("file:///android_asset/",
				DescriptionEditHtmlConvert.previewTemplate(_descriptionHtml), "text/html", "utf-8",
				null);
	}
	/**
	 * カテゴリーリストを更新する
	 */
	public void categoryUpdate(){
		// Unlike buildCategory alone, this also relabels the category button.
		buildCategory();
		setupViewCategoryList();
	}
	/**
	 * カテゴリーをセットアップする
	 */
	private void setupViewCategoryList(){
		Dumper.d("--------setupViewCategory----------" + category_id);
		// If the list is loaded and nothing is chosen, the default id and name are used.
		// Otherwise, once the map exists, the button shows the name mapped to category_id.
		if(category_list != null && "".equals(category_id)){
				category_id = getDefaultCategoryId();
				Dumper.d("------category id------"+category_id);
				categorySelect.setText(TextProcessing.textOmission(getDefaultCategoryName(),9,false));
		}else if(categoryMap != null){
				categorySelect.setText(TextProcessing.textOmission(categoryMap.get(category_id),9,true));
		}
	}
	/**
	 * デフォルトカテゴリーIdを取得する
	 */
	private String getDefaultCategoryId(){
		// Examples: null gives "", "0" gives the first row's id, "5" stays "5"; the "0" case
		// relies on category_list having at least one row.
		return (defaultCategoryId == null)? ""
				:"0".equals(defaultCategoryId)? category_list.get(0).get("id"):defaultCategoryId;
	}
	
	private String getDefaultCategoryName(){
		// An empty default name falls back to the first row's name.
		return "".equals(defaultCategoryName) ?
				category_list.get(0).get("name") : defaultCategoryName;
	}
	/**
	 * カテゴリーリストをAPIから取得して、category_listにセットします。
	 * @return 取得に成功したか
	 */
	protected boolean categoryFromAPI(){
		boolean succeed = false;
		CategoryListRequest param = new CategoryListRequest();
		param.access_token = getAccessToken();
		param.blog_id = blog_id;
		param.order_by_date = "DESC";

		CategoryList res = new BlogAPI().category_list(param, null);
		// Success needs both the API flag and HTTP 200; a 503 shows the maintenance toast,
		// anything else the network-failure toast.
		if (res.isSucceed() && res.isHttpStatus() == 200) {
			category_list = res.response.category_list;
			defaultCategoryName = res.response.default_category_name;
			defaultCategoryId = res.response.default_category_id;
			Dumper.d("-----defaultCategoryName---" + defaultCategoryName);
			Dumper.d("-----defaultCategoryId-----" +defaultCategoryId);
			succeed = res.isSucceed();
		} else {
			if (res.isHttpStatus() == 503) {
				showToast(R.string.under_maintenance);
			} else {
				showToast(R.string.network_fail);
			}
		}
		return succeed;
	}
	
	protected void attachCategoryList() {
		if (category_list != null) {
			// Both structures are rebuilt from scratch, so categories removed on the server
			// disappear; array index i and map entry i come from the same row.
			categories = new String[category_list.size()];
			categoryMap = new HashMap<String,String>();
			for (int i = 0; i < category_list.size(); ++ i) {
				categories[i] = category_list.get(i).get("name");
				categoryMap.put(category_list.get(i).get("id"), category_list.get(i)
						.get("name"));
			}
			Dumper.d("----categoryMap-----" + categoryMap);
		}
	}
	
	private class CustomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// One listener serves both buttons and dispatches on the view id.
			switch(v.getId()){
			case R.id.article_post_category_select:
				showCategoryListDialog();
				break;
			case R.id.article_post_category_add:
				showCategoryAddDialog();
				break;
			}
		}

		private final void showCategoryListDialog(){
			CategoryListDialog categoryListDialog = new CategoryListDialog(ArticlePostActivity.this);
			categoryListDialog.setup(categories);
			categoryListDialog.show();
		}

		private final void showCategoryAddDialog(){
			CategoryAddDialog categoryAddDialog = new CategoryAddDialog(ArticlePostActivity.this);
			categoryAddDialog.setup();
			categoryAddDialog.show();
		}

		public class CategoryAddDialog extends Dialog{
			private Button categoryAddBtn;
			private EditText categoryEditText;

			public CategoryAddDialog(Activity activity){
				super(activity);
			}

			public void setup(){
				// Must precede setContentView, as Android rejects window features requested after
				// content is set.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_category_add);
				categoryAddBtn = (Button)findViewById(R.id.category_add_btn);
				categoryEditText = (EditText)findViewById(R.id.category_edit_text);
				categoryAddBtn.setOnClickListener(new CategoryAddBtnClickListner());
			}

			private class CategoryAddBtnClickListner implements View.OnClickListener{
				@Override
				public void onClick(View v) {
					// The dialog closes whatever addCategory's outcome.
					addCategory(categoryEditText.getText().toString());
					dismiss();
				}
			}
			
		}
	
		public void addCategory(String categoryName) {
			// An empty name is rejected without any request; whitespace-only names pass.
			if (categoryName.length() == 0 ){
				Toast.makeText(ArticlePostActivity.this, getString(R.string.category_add_empty_error), Toast.LENGTH_LONG).show();
				return ;
			}
			CategoryNewRequest param = new CategoryNewRequest();
			param.access_token = ArticlePostActivity.this.getAccessToken();
			param.blog_id = ArticlePostActivity.this.blog_id;
			param.name = categoryName;
			CategoryNew res = new BlogAPI().category_new(param, null);
			// Success needs a non-null meta and HTTP 200. buildCategory then refreshes the lists
			// but not the button label.
			if (res.meta != null && res.isHttpStatus() == 200){
				showToast(getString(R.string.category_add_sucess));
				buildCategory();
			}else if(res.isHttpStatus() == 503){
				showToast(R.string.under_maintenance);
			}else{
				Toast.makeText(ArticlePostActivity.this, getString(R.string.category_add_fail), Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		Dumper.d("----------ActivityResult-------------" + requestCode);
		Dumper.d("----------resultCode-------"+resultCode);
		// 200004 matches the request code used in JSObject; canceled results leave the body
		// untouched.
		if(requestCode == 200004 && 
				resultCode == Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			_descriptionText = bundle.getString("key_description_edit_text");
			uris = bundle.getStringArrayList("key_description_image_uri");
			Dumper.d("----onActivityResult-----descriptionText-----------" + _descriptionText);
			// The HTML is regenerated from the returned text and image list, not taken from the
			// editor.
			_descriptionHtml = DescriptionEditHtmlConvert.getPreviewHtml(_descriptionText,"", "", uris,
					getApplicationContext());
			Dumper.d("------_descriptionHtml-----" + _descriptionHtml);
			// The old preview is torn down before it is fetched again and reloaded with the new
			// HTML.
			purgeWebView();
			mWebPreView = getViewById(R.id.article_post_preview);
			mWebPreView.getSettings().setJavaScriptEnabled(true);
			mWebPreView.addJavascriptInterface(new JSObject(), "Context");
			mWebPreView.loadDataWithBaseURL("file:///android_asset/",
					DescriptionEditHtmlConvert.previewTemplate(_descriptionHtml), "text/html", "utf-8",
					null);

			PostSets postSets = new PostSets();
			postSets.imageURIList = uris;

			// The draft reuses the same new/edit choice as posting. draft_id is set afterwards, so
			// DraftSave gets the existing id when one exists.
			postSets = selectBuildRequest(postSets);
			postSets.draft_id = mDraftId;
			DraftSave draftSave = new DraftSave(getApplicationContext(), postSets, new DraftSave.Callback() {
				@Override
				public void onResult() {
					showToast(R.string.draft_message);
				}
			});
			// A null return keeps the previous id; otherwise the new id replaces it in memory and
			// in preferences.
			Long id = draftSave.apply();
			if (id != null) {
				mDraftId = id;
				saveDraftId(mDraftId);
			}
			Dumper.d(TAG + ": now draftId "+ mDraftId);
		}
		// super is called for every result, handled or not.
		super.onActivityResult(requestCode,resultCode,data);
	}
	protected PostSets selectBuildRequest(PostSets postSets) {
		if (article_id == null) {
			postSets.newRequest = buildNewRequest();
		}else {
			postSets.editRequest = buildEditRequest();
		}
		return postSets;
	}
	private void saveDraftId(long draft_id) {
		// commit writes synchronously, so the id is stored before the method returns.
		SharedPreferences pref = getSharedPreferences("draft", MODE_PRIVATE);
		pref.edit().putLong("draft_id", draft_id).commit();
	}
	private void deleteDraftId() {
		SharedPreferences pref = getSharedPreferences("draft", MODE_PRIVATE);
		// -1 marks that no draft is tied to the screen.
		pref.edit().putLong("draft_id", -1).commit();
	}
	/**
	 * article_clearフラグが立っていれば記事をクリアする。
	 */
	private void articleClearCheck(){
		SharedPreferences sp = getSharedPreferences("draft", MODE_PRIVATE);
		boolean clearFlag = sp.getBoolean("article_clear",false);
		// articleAllClear resets the flag at its end, so one flag clears the form only once.
		if(clearFlag){
			articleAllClear();
		}
	}
	
	private void deleteArticleClearFlag(){
		SharedPreferences pref = getSharedPreferences("draft",MODE_PRIVATE);
		pref.edit().putBoolean("article_clear",false).commit();
	}
	
	/**
	 * Resets the form to a blank new article; category_id and uris are left as they were.
	 */
	private void articleAllClear(){
		_descriptionText = "";
		_descriptionHtml = "";
		mDraftId = null;
		deleteDraftId();
		article_id = null;
		((EditText)getViewById(R.id.article_post_tile_text)).setText("");
		mWebPreView.loadDataWithBaseURL("file:///android_asset/",
				DescriptionEditHtmlConvert.previewTemplate(_descriptionHtml), "text/html", "utf-8",
				null);
		deleteArticleClearFlag();
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch(item.getItemId()){
		case R.id.ArticlePost_Menu_Post:
			// Posting needs a non-empty HTML body; otherwise only a toast is shown.
			if(validateArticlePost()){
				showArticlePostDialog();
			}else{
				showToast(R.string.description_fail);
			}
			break;
		case R.id.ArticlePost_Menu_ShowArticleList:
			callArticleList();
			break;
		case R.id.ArticlePost_Menu_ShowDraftList:
			call_DraftList();
			break;
		case R.id.ArticlePost_Menu_GoToMyBlog:
			callMyBlog();
			break;
		}
		// super is called even for items handled here.
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void callMyBlog(){
		Uri uri = Uri.parse(myBlogUrl);
		Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(i);
	}
	public void call_DraftList(){
		Intent intent = new Intent(this,DraftListActivity.class);
		// The blog id is sent as "current_blog_id", while this screen reads its own id from
		// "blogid".
		intent.putExtra("current_blog_id",blog_id);
		intent.putExtra("current_blog_title",currentBlogTitle);
		intent.putExtra("my_blog",myBlogUrl);
		intent.putExtra("enable_twitter",enableTwitter);
		intent.putExtra("enable_facebook", enableFacebook);
		intent.putExtra("post_twitter",postTwitter);
		intent.putExtra("post_facebook",postFacebook);
		intent.putExtra("cache_width_thumbnail",cacheWidthThumbnail);
		startActivity(intent);
	}
	
	public void callArticleList(){
		Intent i = new Intent(this,ArticleListActivity.class);
		i.putExtra("current_blog_id",blog_id);
		i.putExtra("current_blog_title",currentBlogTitle);
		i.putExtra("my_blog",myBlogUrl);
		i.putExtra("enable_twitter",enableTwitter);
		i.putExtra("enable_facebook", enableFacebook);
		i.putExtra("post_twitter",postTwitter);
		i.putExtra("post_facebook",postFacebook);
		i.putExtra("cache_width_thumbnail",cacheWidthThumbnail);
		startActivity(i);
	}
	
	protected ArticleNewRequest buildNewRequest(){
		ArticleNewRequest articleNewRequest = new ArticleNewRequest();
		articleNewRequest.access_token = getAccessToken();
		articleNewRequest.blog_id = blog_id;
		articleNewRequest.subject = setUpTitle();
		// Emoji are converted to the server form before sending.
		articleNewRequest.body = DescriptionEditHtmlConvert.convert2ServerEmoji(_descriptionHtml);
		articleNewRequest.category_id = category_id;
		return articleNewRequest;
	}

	/**
	 * Reads the title field at call time, so every request built later reflects the current text.
	 */
	private String setUpTitle(){
		EditText titleEdit = getViewById(R.id.article_post_tile_text);
		String subject = titleEdit.getText().toString();
		if (!U.isNull(subject)) {
			subject = getString(R.string.notitle);
		}
		return subject;
	}
	private ArticleEditRequest buildEditRequest(){
		ArticleEditRequest articleEditRequest = new ArticleEditRequest();
		articleEditRequest.access_token = getAccessToken();
		articleEditRequest.blog_id = blog_id;
		articleEditRequest.id = article_id;
		articleEditRequest.subject = setUpTitle();
		articleEditRequest.body = DescriptionEditHtmlConvert.convert2ServerEmoji(_descriptionHtml);
		articleEditRequest.category_id = category_id;
		return articleEditRequest;
	}

	protected void showArticlePostDialog(){
		dialog = new ArticlePostDialog(this);
		PostSets postSets = new PostSets();
		postSets.imageURIList = uris;
		postSets.draft_id = mDraftId;
		// selectBuildRequest does not touch draft_id, so setting it first is kept; the sharing
		// flags are added afterwards.
		postSets = selectBuildRequest(postSets);
		postSets = setUpAppInteroperability(postSets);
		dialog.setup(selectPostTasks(dialog),postSets);
		dialog.show();
	}

	protected ArticlePostDialog.PostTasks selectPostTasks(ArticlePostDialog dialog){
		// PostTasks is an inner class of ArticlePostDialog, so it needs the dialog instance to be
		// created.
		ArticlePostDialog.PostTasks postTasks = dialog.new PostTasks();
		if(article_id == null){
			// The boolean separates public from private posting; both runnables receive this
			// activity and the dialog.
			postTasks.post_public = new PostNewRunnable(true,this,dialog);
			postTasks.post_private = new PostNewRunnable(false,this,dialog);
		}else {
			postTasks.post_public = new PostEditRunnable(true,this,dialog);
			postTasks.post_private = new PostEditRunnable(false,this,dialog);
		}
		return postTasks;
	}

	protected PostSets setUpAppInteroperability(PostSets postSets){
		postSets.post_twitter = postTwitter;
		postSets.post_facebook = postFacebook;
		postSets.enable_twitter = enableTwitter;
		postSets.enable_facebook = enableFacebook;
		return postSets;
	}

	private boolean validateArticlePost(){
		// Null and "" both block posting.
		return _descriptionHtml != null && !_descriptionHtml.equals("");
	}
	/**
	 * Page scripts call these methods through addJavascriptInterface, which runs them on a WebView
	 * thread rather than the UI thread.
	 */
	public final class JSObject{
		public final void showDescriptionEditActivity(){
			Intent intent = new Intent(ArticlePostActivity.this, DescriptionEditActivity.class);
			intent.putExtra("Article", _descriptionText);
			Dumper.d("-------ArticlePost-description------"+_descriptionText);
			intent.putExtra("key_description_image_uri", uris);
			intent.putExtra("current_blog_title", currentBlogTitle);
			intent.putExtra("cache_width_thumbnail",cacheWidthThumbnail);
			// The request code must match the one checked in onActivityResult.
			startActivityForResult(intent, 200004);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The id is written only when present; onRestoreInstanceState treats a missing key as no
		// draft.
		if (mDraftId != null) {
			outState.putLong(TAG_DRAFT_ID, mDraftId);
			Dumper.d(TAG + " bundle save mDraftId " + mDraftId);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Without a saved id the screen has no draft yet, so mDraftId stays null.
		mDraftId = savedInstanceState.containsKey(TAG_DRAFT_ID) ? savedInstanceState.getLong(TAG_DRAFT_ID) : null;
		Dumper.d(TAG + "bundle get mDraftId " + mDraftId);
	}
}
