/*
 * Posts a new or edited article in the background, first uploading the article's local images to
 * the blog's file manager and then sending the article, then turns the numeric result code into UI
 * feedback. A subclass's run stores the PostSets here and starts ArticlePostAsyncTask, whose
 * doInBackground calls the subclass's articlePost on a worker thread. onPostExecute passes the
 * code to showPostResultMessage, which calls postedProcess, the dialog's cancel, or an activity
 * toast. The fields api, sets and uploaded are shared between the worker thread and the UI
 * callbacks, and run must set sets before postedProcess reads it.
 */
package jp.solvolin.blog_lite.post_util;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.solvolin.blog.DaoMaster;
import jp.solvolin.blog.DaoSession;
import jp.solvolin.blog.DraftDao;
import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.activity.ArticlePostActivity;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;
import jp.solvolin.blog_lite.api.request.UploadNewRequset;
import jp.solvolin.blog_lite.api.response.UploadNew;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.wedgets.ArticlePostDialog;
import jp.solvolin.blog_lite.wedgets.LoadProgressBar;

/**
 *  変更・新規記事の投稿処理（共通部分）
 *
 */
public class ArticlePostRunnable implements ArticlePostDialog.ArticlePostInterface {
	/**
	 * Holds the BlogAPI of the request now in flight; it is replaced before each image upload and
	 * each article call, so onCancelled can stop whichever request is current.
	 */
	protected BlogAPI api;
	protected PostSets sets;
	/**
	 * Maps each local image path to the URL the server returned for it; it is created on the first
	 * upload and kept on this instance, so later calls add to the same map.
	 */
	protected HashMap<String, String> uploaded = null;
	
	//投稿完了後の処理に必要な定数群
	protected static final int UPLOAD_SUCCESS = 1111;
	protected static final int UPLOAD_FAILURE = 2222;
	protected static final int CATEGORY_DELETED = 3333;
	protected static final int UPLOAD_CANCEL = 4444;
	protected static final int NO_UPLOAD = 5555;
	protected static final int FILE_MANAGER_EXCEED = 6666;
	
	//変更・新規記事の投稿を行うアクティビティ
	private final ArticlePostActivity activity;
	//変更・新規記事の投稿を行うダイアログ
	private final ArticlePostDialog dialog;
	
	/**
	 * コンストラクタ
	 * @param activity
	 * @param dialog
	 */
	public ArticlePostRunnable(ArticlePostActivity activity, ArticlePostDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	/* (非 Javadoc)
	 * @see jp.solvolin.blog_lite.wedgets.ArticlePostDialog.ArticlePostInterface#run()
	 */
	@Override
	public void run(ArticlePostDialog.SNSSetting syncSetting, PostSets sets, ArticlePostDialog.ArticlePostInterface post) {
		// Only stores sets; subclasses call this first because postedProcess later reads
		// sets.draft_id.
		this.sets = sets;
	}
	
	/**
	 * 記事中に含まれる画像をSeesaaブログのファイルマネージャに投稿する。
	 * ファイルマネージャに投稿された画像は、元のimg srcから取得先がSeesaaブログのものに置き換えられる。
	 * 置き換え前後の取得先は、uploaded(Map<String, String>)で保持する。
	 * @param access_token
	 * @param blog_id
	 * @param uris
	 * @return 成功=1111、失敗=2222、容量超過=6666、画像なし=5555
	 */
	protected int articlePostImage(String access_token, String blog_id, ArrayList<String> uris) {
		assert (access_token != null && blog_id != null): "access_token or blog_id is null.";
		
		// A null or empty list sends no request, and the callers go on to post the article as they
		// would after a successful upload.
		if (uris == null || uris.size() == 0) return NO_UPLOAD;
		
		if (uploaded == null) uploaded = new HashMap<String, String>();
		
		//UIに設定されている記事に挿入する画像のURI
		String uri;
		//画像ファイル投稿リクエスト
		UploadNewRequset req;
		//Seesaaブログからのレスポンス
		UploadNew uploadNew;
		
		Iterator<String> I = uris.iterator();
		// Uploads one file per entry, in list order; for [/pics/a.jpg, /pics/b.jpg], a.jpg is sent
		// with title and filename "a.jpg" and recorded in uploaded before b.jpg is tried, and a
		// failure on b.jpg returns at once with a.jpg already uploaded.
		while(I.hasNext()) {
			uri = I.next();
			req = new UploadNewRequset();
			req.access_token = access_token;
			req.blog_id = blog_id;
			Dumper.d("----image uri-------------" + uri);
			req.media = new File(uri);
			Dumper.d("----image file-------" + req.media);
			//タイトルとファイル名にはファイル名をそのまま使う
			req.title = req.media.getName();
			req.filename = req.media.getName();
			
			//ファイルマネージャに画像ファイルの投稿を実施する
			api = new BlogAPI();
			// A fresh BlogAPI per file, assigned to api so a cancel stops this upload.
			uploadNew = api.upload_new(req, null, true);
			Dumper.d("---------uploaded-- iamge-------" + uploadNew);
			Dumper.d("---------errors---------------" + uploadNew.errors);
			// ファイルマネージャーの容量を超えていないか？
			if (this.checkFileManagerExceed(uploadNew.errors)) {
				return FILE_MANAGER_EXCEED;
			}
			if (uploadNew.isSucceed() && uploadNew.isHttpStatus() == 200) {
					//取得先を設定しuploadedに格納する
				uploaded.put(uri, uploadNew.response.url);
			} else {
				//投稿失敗したならこの時点でUPLOAD_FAILUREを返す
				return UPLOAD_FAILURE;
			}
		}
		
		//imgタグのsrc属性の置き換えと投稿に必要な情報が出揃った
		return UPLOAD_SUCCESS;
	}
	
	/**
	 * ブログ投稿のエラーが「アップロードファイルの容量を超えている」ものかチェックする
	 * @param errors
	 */
	private boolean checkFileManagerExceed(List<Map<String, String>> errors) {
		// True only when the list is non-empty and its first entry's "code" equals "1004"; later
		// entries are not looked at, and a null list gives false.
		return errors != null && !errors.isEmpty() && "1004".equals(errors.get(0).get("code"));
	}
	
	/**
	 * 変更・新規記事の投稿後、その結果ごとに呼び出して処理を分けるメソッド
	 * @param result
	 */
	@Override
	public void showPostResultMessage(int result) {
		// NO_UPLOAD and any other unlisted code fall to default and show nothing.
		switch (result){
		//失敗
		case UPLOAD_FAILURE :
			postedProcess(false);			
			break;
		//成功
		case UPLOAD_SUCCESS :
			postedProcess(true);
			break;
		//投稿済みに対するカテゴリーの更新
		case CATEGORY_DELETED :
			postedProcess(false);
			// A deleted category counts as a failed post; the activity then shows a toast and
			// reloads its categories.
			activity.showToast(R.string.category_fail);
			activity.categoryUpdate();
			break;
		//投稿キャンセル時
		case UPLOAD_CANCEL :
			dialog.postCancel();
			break;
		//ファイルマネージャーの容量超時
		case FILE_MANAGER_EXCEED :
			activity.showToast(R.string.file_manager_exceed);
			postedProcess(false);
			break;
		default :
			break;
		}
	}

	/**
	 * categoryが削除されているかのチェック
	 * @param response
	 * @return 削除されている=true／削除されていない=false
	 */
	protected boolean categoryDeleteCheck(BlogAPIResponsePOJO response){
		// A response marked as succeeded but carrying HTTP 400 is taken as a deleted category;
		// callers test this before their HTTP 200 success test.
		return (response.isSucceed() && (response.isHttpStatus() == 400));
	}
	
	/**
	 * 変更・新規記事投稿後の処理<br>
	 * ・変更・新規記事の投稿結果ダイアログの表示<br>
	 * ・下書きから投稿された場合は、その下書きを削除する。
	 * @param result boolean 投稿結果 成功=true 失敗=false
	 */
	@Override
	public void postedProcess(boolean result) {
		// On success, opens the "blog-db" database, deletes the draft the article came from when
		// sets.draft_id is set, closes the database, and clears the activity's draft id before
		// showing success.
		if(result) {
			//投稿成功なら、投稿された下書きを削除する
			DaoMaster.DevOpenHelper helper =
					new DaoMaster.DevOpenHelper(activity.getApplicationContext(), "blog-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			DraftDao draftDao = daoSession.getDraftDao();
			if(sets.draft_id != null) draftDao.deleteByKey(sets.draft_id);
			db.close();
			activity.mDraftId = null;
			dialog.postSuccess();
		}else{
			dialog.postFailure();
		}
	}

	/* (非 Javadoc)
	 * @see jp.solvolin.blog_lite.wedgets.ArticlePostDialog.ArticlePostInterface#articlePost(jp.solvolin.blog_lite.wedgets.ArticlePostDialog.SNSSetting, jp.solvolin.blog_lite.post_util.PostSets)
	 */
	@Override
	public Integer articlePost(ArticlePostDialog.SNSSetting syncSetting, PostSets sets) {
		// Overridden by the subclasses, which do the real posting here and return one of the
		// result constants.
		return null;
	}
	
	/**
	 *  変更・新規記事の投稿を非同期で行うクラス
	 *
	 */
	protected class ArticlePostAsyncTask extends AsyncTask<Object, Void, Integer> {
		/**
		 * Shown in onPreExecute and dismissed and set to null by onPostExecute or onCancelled,
		 * whichever runs first.
		 */
		private LoadProgressBar progressDialog;
		/**
		 * Set by onCancelled; onPostExecute reads it to report UPLOAD_CANCEL instead of the
		 * worker's result.
		 */
		private boolean uploadCancelFlag = false;
		
		
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new LoadProgressBar(activity);
                progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// The listener calls onCancelled directly rather than cancel(), so AsyncTask still
				// runs onPostExecute once doInBackground returns; stopping api and setting the
				// flag make that final call report a cancel.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Dumper.d("------------cancel---------------");
						ArticlePostAsyncTask.this.onCancelled();
					}
				});
			}
		}
		
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Object...data) {
			// The arguments must arrive as [SNSSetting, PostSets], in the order the subclasses
			// pass them to execute.
			return articlePost((ArticlePostDialog.SNSSetting)data[0], (PostSets)data[1]);
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			//変更・新規記事投稿のダイアログを閉じる
			dialog.dismiss();
			//処理のキャンセルの場合は、UPLOAD_CANCELが返される
			Integer r = uploadCancelFlag ? UPLOAD_CANCEL : result;
			showPostResultMessage(r);
		}
		
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			uploadCancelFlag = true;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			//変更・新規記事投稿のダイアログを閉じる
			if (dialog != null) dialog.dismiss();
			// Stops the request in flight, whether an image upload or the article call.
			if (api != null) api.stop();
		}
	}
}
