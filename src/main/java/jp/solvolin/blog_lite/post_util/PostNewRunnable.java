/*
 * Posts a new article. run stores the PostSets and starts the shared background task, whose worker
 * thread calls articlePost. articlePost uploads any images, swaps their local paths in the body
 * for the returned URLs, sets the SNS and visibility flags on sets.newRequest, creates the
 * article, and maps the response to a result code.
 */
package jp.solvolin.blog_lite.post_util;

import jp.solvolin.blog_lite.activity.ArticlePostActivity;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.request.ArticleNewRequest;
import jp.solvolin.blog_lite.api.response.ArticleNew;
import jp.solvolin.blog_lite.framework.utility.DescriptionEditHtmlConvert;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.wedgets.ArticlePostDialog;

/**
 *  新規記事の投稿処理を担うクラス
 *
 */
public class PostNewRunnable extends ArticlePostRunnable {
	private ArticlePostAsyncTask task;
	private boolean is_public = false;
	
	/**
	 * コンストラクタ
	 * @param is_public:boolean 非公開か公開か
	 * @param activity
	 * @param dialog
	 */
	public PostNewRunnable(boolean is_public, ArticlePostActivity activity, ArticlePostDialog dialog) {
		super(activity, dialog);
		this.is_public = is_public;
	}

	/* (非 Javadoc)
	 * @see jp.solvolin.blog_lite.wedgets.ArticlePostDialog.ArticlePostInterface#run()
	 */
	@Override
	public void run(ArticlePostDialog.SNSSetting syncSetting, PostSets sets, ArticlePostDialog.ArticlePostInterface postRunnable){
		//親クラスにsetsのセットを行ってもらう
		super.run(syncSetting, sets, postRunnable);
		
		//新規記事の投稿処理を非同期化して実施する
		task = new ArticlePostAsyncTask();
		// The argument order, SNSSetting then PostSets, must match the casts in doInBackground.
		task.execute(syncSetting, sets);
	}
	
	@Override
	public Integer articlePost(ArticlePostDialog.SNSSetting syncSetting, PostSets sets){
		//新規記事投稿ためのリクエスト
		ArticleNewRequest req = sets.newRequest;
		Dumper.d("---------sets.imageURIList-----" + sets.imageURIList);
		//画像URIの取得先を書き換え、画像をファイルマネージャに投稿、Seesaaブログの取得先に書き換える
		int isSuccess = articlePostImage(req.access_token, req.blog_id, sets.imageURIList);
		// A failed upload or a full file manager returns before the article is sent; no images, or
		// all uploaded, continue.
		if ((isSuccess == UPLOAD_FAILURE) || (isSuccess == FILE_MANAGER_EXCEED)) {
			return isSuccess;
		}
		//記事本文中の画像ファイルの取得先をすべて書き換える
		req.body = DescriptionEditHtmlConvert.replaceImageURItoImageURL(this.uploaded, req.body);
		//SNS同期の設定
		req.post_twitter =syncSetting.twitter;
		req.post_facebook = syncSetting.facebook;
		//非公開か公開か
		req.disp_flag = is_public ?1 :0;
		
		//新規記事の投稿
		api = new BlogAPI();
		ArticleNew response = api.article_new(req, null, true);
		
		// Missing meta means failure; otherwise HTTP 400 with the success flag means a deleted
		// category, and HTTP 200 with it means success.
		if(response.meta == null){
			return UPLOAD_FAILURE;
		} else if(categoryDeleteCheck(response)) {
			//カテゴリーが削除されているようだ
			return CATEGORY_DELETED;
		} else {
			return ((response.isSucceed()) && (response.isHttpStatus() == 200)) ?
					UPLOAD_SUCCESS
					: UPLOAD_FAILURE;
		}
	}
}
