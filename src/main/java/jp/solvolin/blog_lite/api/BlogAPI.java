/*
 * Wraps each Blog API endpoint as a typed method that turns a request POJO into a query map and
 * sends it through the shared private call. call picks the transport: a BlogAPIUIThread that runs
 * the request on the caller's thread and is kept so stop() can abort it, or a BlogAPIAsync whose
 * result the caller waits for with get(). Either way, transport errors become a failed
 * HttpResponse. JSONIC then decodes the body into the requested response class, and the raw
 * HttpResponse is attached so the response's success checks work. Callers get a response object in
 * every case except a reflection failure.
 */
package jp.solvolin.blog_lite.api;

import java.net.SocketException;
import java.util.Map;

import jp.solvolin.blog_lite.api.request.ArticleDeleteRequest;
import jp.solvolin.blog_lite.api.request.ArticleEditRequest;
import jp.solvolin.blog_lite.api.request.ArticleListRequest;
import jp.solvolin.blog_lite.api.request.ArticleNewRequest;
import jp.solvolin.blog_lite.api.request.BlogAccountRequest;
import jp.solvolin.blog_lite.api.request.BlogsRequest;
import jp.solvolin.blog_lite.api.request.CategoryDeleteRequest;
import jp.solvolin.blog_lite.api.request.CategoryEditRequest;
import jp.solvolin.blog_lite.api.request.CategoryListRequest;
import jp.solvolin.blog_lite.api.request.CategoryNewRequest;
import jp.solvolin.blog_lite.api.request.CommentDeleteRequest;
import jp.solvolin.blog_lite.api.request.CommentListRequest;
import jp.solvolin.blog_lite.api.request.CommentPermitRequest;
import jp.solvolin.blog_lite.api.request.CommentPermit_DeleteRequest;
import jp.solvolin.blog_lite.api.request.InfoRequest;
import jp.solvolin.blog_lite.api.request.MyBlogTopRequest;
import jp.solvolin.blog_lite.api.request.SettingsEditRequest;
import jp.solvolin.blog_lite.api.request.SettingsListRequest;
import jp.solvolin.blog_lite.api.request.UploadDeleteRequest;
import jp.solvolin.blog_lite.api.request.UploadEditRequest;
import jp.solvolin.blog_lite.api.request.UploadListRequest;
import jp.solvolin.blog_lite.api.request.UploadNewRequset;
import jp.solvolin.blog_lite.api.response.ArticleDelete;
import jp.solvolin.blog_lite.api.response.ArticleEdit;
import jp.solvolin.blog_lite.api.response.ArticleList;
import jp.solvolin.blog_lite.api.response.ArticleNew;
import jp.solvolin.blog_lite.api.response.BlogAccount;
import jp.solvolin.blog_lite.api.response.Blogs;
import jp.solvolin.blog_lite.api.response.CategoryDelete;
import jp.solvolin.blog_lite.api.response.CategoryEdit;
import jp.solvolin.blog_lite.api.response.CategoryList;
import jp.solvolin.blog_lite.api.response.CategoryNew;
import jp.solvolin.blog_lite.api.response.CommentDelete;
import jp.solvolin.blog_lite.api.response.CommentList;
import jp.solvolin.blog_lite.api.response.CommentPermit;
import jp.solvolin.blog_lite.api.response.CommentPermit_Delete;
import jp.solvolin.blog_lite.api.response.InfoList;
import jp.solvolin.blog_lite.api.response.MyBlogTop;
import jp.solvolin.blog_lite.api.response.SettingsEdit;
import jp.solvolin.blog_lite.api.response.SettingsList;
import jp.solvolin.blog_lite.api.response.UploadDelete;
import jp.solvolin.blog_lite.api.response.UploadEdit;
import jp.solvolin.blog_lite.api.response.UploadList;
import jp.solvolin.blog_lite.api.response.UploadNew;
import jp.solvolin.blog_lite.framework.http.Callback;
import jp.solvolin.blog_lite.framework.http.HttpResponse;
import jp.solvolin.blog_lite.framework.utility.Dumper;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * <p>
 * Blog APIのラッパー。
 * <p>
 * 全てのAPIコールはこのクラスを通して行う。
 * 
 * @see {@linkplain BlogAPIUIThread}
 * @see {@linkplain BlogAPIAsync}
 */
public class BlogAPI {

	/**
	 * HTTPメソッド
	 */
	enum Method {
		/**
		 * Only these two values are handled by the request builders in BlogAPIAsync and
		 * BlogAPIUIThread, which map them to Http.post and Http.get.
		 */
		POST, GET
	}

	/** UIスレッドで動かすときに使う */
	private BlogAPIUIThread taskUIThread;

	/**
	 * API実行時の全呼び出しでコールされるメソッド。
	 * 
	 * @param method HTTPメソッド POST or GET
	 * @param url 呼び先URL
	 * @param param パラメータ
	 * @param c コールバック（未使用）
	 * @param klazz 戻り値のPOJO
	 * @param UIThread UIスレッドで実行するかどうか
	 * @return レスポンスをマッピングしたPOJO
	 */
	private <T extends BlogAPIResponsePOJO>T call(Method method, String url, Map<String/* query */, String/* value */> param,
			Callback c, Class<T> klazz, boolean UIThread) {

		HttpResponse httpResponse;

		if (UIThread) {
			// Each UI-thread call replaces the stored task, so stop() reaches only the most recent
			// one; run blocks this thread until the response comes back.
			taskUIThread = new BlogAPIUIThread(method, url);
			try {
				httpResponse = taskUIThread.run(param);
			} catch (Exception e) {
				// initCause returns the same exception typed as Throwable, so the cast back to
				// SocketException holds. The original error stays reachable as its cause, and the
				// code below sees an ordinary failed response.
				httpResponse = new HttpResponse((SocketException) new SocketException().initCause(e));
			}
		} else {
			// A fresh task per call, built without a callback, so its onPostExecute passes nothing
			// on.
			BlogAPIAsync task = new BlogAPIAsync(method, url);

			task.execute(param);
			try {
				// get() waits until doInBackground returns. An interruption or an exception thrown
				// inside the task lands in the catch and is wrapped the same way as on the UI
				// path.
				httpResponse = task.get();
			} catch (Exception e) {
				httpResponse = new HttpResponse((SocketException) new SocketException().initCause(e));
			}
		}

		try {

			Dumper.d("------httpResponse---body----" + httpResponse.contentBody());
			Dumper.d("------httpResponse.httpMessage()-----" + httpResponse.httpMessage());
			Dumper.d("------httpResponse.header()-----" + httpResponse.header());
			Dumper.d("-----httpStatus-------" + httpResponse.httpStatus());
			BlogAPIResponsePOJO pojo = null;
			// The body is decoded only when the transport succeeded and returned a body that is
			// JSON. Otherwise an empty instance is built through the public no-arg constructor,
			// which every response class therefore needs. Its meta stays null, so
			// isAPICallSucceed() returns false.
			if (httpResponse.isSucceed() && httpResponse.contentBody() != null) {
				try {
					pojo = JSON.decode(httpResponse.contentBody(), klazz);
				} catch (JSONException e) {
					pojo = klazz.getConstructor().newInstance();
				}
			} else {
				pojo = klazz.getConstructor().newInstance();
			}

			// Set on both decoded and empty instances. isAPICallSucceed, isSucceed, isHttpStatus
			// and getFailReason all dereference this field, so it must be set before the object
			// leaves this method.
			pojo.__BARE_HTTP_RESPONSE = httpResponse;
			// The unchecked cast is sound because pojo was produced from klazz, either by
			// JSON.decode or by its constructor.
			return (T)pojo;
		} catch (Exception e1) {
			// Reflection failures end here, not transport failures, which were already turned
			// into a failed response above.
			throw new RuntimeException(e1); // 例外は全部RuntimeExceptionでunchecked。
		}
	}

	/**
	 * UIスレッドで走行しているHTTPを中止する。
	 */
	public void stop() {
		Dumper.d("-----task ui-stop-------");
		// Null until the first call with UIThread true. Background calls never set it, so they
		// cannot be stopped here.
		if (taskUIThread != null)
			taskUIThread.stop();
	}

	/**
	 * 記事作成
	 */
	public ArticleNew article_new(ArticleNewRequest param, Callback callback, boolean UIThread) {
		// Every endpoint method has the same shape: HTTP method, endpoint path, the request's
		// non-null public fields from toMap(), and the class to decode into. toMap runs on the
		// calling thread before either task starts.
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/post/new", param.toMap(), callback,
				ArticleNew.class, UIThread);
	}

	/**
	 * 記事編集
	 */
	public ArticleEdit article_edit(ArticleEditRequest param, Callback callback, boolean UIThread) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/post/edit", param.toMap(), callback,
				ArticleEdit.class, UIThread);
	}

	/**
	 * 記事リスト取得
	 */
	public ArticleList article_list(ArticleListRequest param, Callback callback, boolean UIThread) {
		// With GET the same map is handed to Http.get instead of Http.post.
		return call(Method.GET, "https://blog.solvolin.jp/api/v1/post/list", param.toMap(), callback,
				ArticleList.class, UIThread);
	}

	/**
	 * 記事削除
	 */
	public ArticleDelete article_del(ArticleDeleteRequest param, Callback callback) {
		// Methods without a UIThread parameter always take the background path, so stop() cannot
		// abort them.
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/post/delete", param.toMap(), callback,
				ArticleDelete.class, false);
	}

	/**
	 * アカウント情報取得
	 */
	public BlogAccount blog_account(BlogAccountRequest param, Callback callback) {
		return call(Method.GET, "https://blog.solvolin.jp/api/v1/account", param.toMap(), callback,
				BlogAccount.class, false);
	}

	/**
	 * ブログリスト取得
	 */
	public Blogs blogs(BlogsRequest param, Callback callback, boolean UIthread) {
		// The flag is passed straight through. True runs the request on this thread and makes it
		// stoppable through stop().
		return call(Method.GET, "https://blog.solvolin.jp/api/v1/blogs", param.toMap(), callback, Blogs.class, UIthread);
	}

	/**
	 * カテゴリ新規作成
	 */
	public CategoryNew category_new(CategoryNewRequest param, Callback c) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/category/new", param.toMap(), c,
				CategoryNew.class, false);
	}

	/**
	 * カテゴリ削除
	 */
	public CategoryDelete category_delete(CategoryDeleteRequest param, Callback c) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/category/delete", param.toMap(), c,
				CategoryDelete.class, false);
	}

	/**
	 * カテゴリ編集
	 */
	public CategoryEdit category_edit(CategoryEditRequest param, Callback callback) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/category/edit", param.toMap(), callback,
				CategoryEdit.class, false);
	}

	/**
	 * カテゴリリスト取得
	 */
	public CategoryList category_list(CategoryListRequest param, Callback callback) {
		return call(Method.GET, "https://blog.solvolin.jp/api/v1/category/list", param.toMap(), callback,
				CategoryList.class, false);
	}

	/**
	 * マイブログトップ
	 */
	public MyBlogTop my_top(MyBlogTopRequest param, Callback callback) {
		return call(Method.GET, "https://blog.solvolin.jp/api/v1/my_top", param.toMap(), callback,
				MyBlogTop.class, false);
	}

	/**
	 * コメント削除
	 */
	public CommentDelete comment_delete(CommentDeleteRequest param, Callback callback) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/comment/delete", param.toMap(), callback,
				CommentDelete.class, false);
	}

	/**
	 * コメントリスト取得
	 */
	public CommentList comment_list(CommentListRequest param, Callback callback) {
		return call(Method.GET, "https://blog.solvolin.jp/api/v1/comment/list", param.toMap(), callback,
				CommentList.class, false);
	}

	/**
	 * コメント表示許可・取り消し
	 */
	public CommentPermit comment_permit(CommentPermitRequest param, Callback callback) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/comment/permit", param.toMap(), callback,
				CommentPermit.class, false);
	}

	/**
	 * コメント表示許可削除
	 */
	public CommentPermit_Delete comment_permit__delete(CommentPermit_DeleteRequest param, Callback callback) {
		// Posts to the same permit endpoint as comment_permit; the two differ only in the request
		// fields sent and the response class decoded.
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/comment/permit",
				param.toMap(), callback, CommentPermit_Delete.class, false);
	}

	/**
	 * 画像アップロード
	 */
	public UploadNew upload_new(UploadNewRequset param, Callback callback, boolean UIThread) {
		// The media field of the request is converted inside toMap on the calling thread before
		// the request is sent.
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/upload/new", param.toMap(), callback,
				UploadNew.class, UIThread);
	}

	/**
	 * 画像編集
	 */
	public UploadEdit upload_edit(UploadEditRequest param, Callback callback) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/upload/edit", param.toMap(), callback,
				UploadEdit.class, false);
	}

	/**
	 * 画像削除
	 */
	public UploadDelete upload_delete(UploadDeleteRequest param, Callback callback) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/upload/delete", param.toMap(), callback,
				UploadDelete.class, false);
	}

	/**
	 * 画像リスト取得
	 */
	public UploadList upload_delete(UploadListRequest param, Callback callback) {
		// This overload of upload_delete is selected by its UploadListRequest argument, posts to
		// the list endpoint and decodes an UploadList.
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/upload/list", param.toMap(), callback,
				UploadList.class, false);
	}

	/**
	 * インフォメーション取得
	 */
	public InfoList info_list(InfoRequest param, Callback callback, boolean UIThread) {
		return call(Method.GET, "https://blog.solvolin.jp/api/v1/info", param.toMap(), callback, InfoList.class,
				UIThread);
	}

	/**
	 * 設定編集
	 */
	public SettingsEdit settings_edit(SettingsEditRequest param, Callback callback) {
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/settings/edit", param.toMap(), callback,
				SettingsEdit.class, false);
	}

	/**
	 * 設定リスト取得
	 */
	public SettingsList settings_list(SettingsListRequest param, Callback callback) {
		// Sent with POST, so the map goes through Http.post like the edit call.
		return call(Method.POST, "https://blog.solvolin.jp/api/v1/settings/list", param.toMap(), callback,
				SettingsList.class, false);
	}


}
