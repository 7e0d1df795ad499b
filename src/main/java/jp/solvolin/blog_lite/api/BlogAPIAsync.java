/*
 * Runs one Blog API HTTP request on an AsyncTask background thread, using a GET or POST sender
 * chosen once at construction. doInBackground logs the URL, the parameters with the access token
 * masked, and the status and body, then returns the HttpResponse unchanged. BlogAPI.call starts
 * the task with execute and waits on get(). The three-argument constructor instead lets
 * onPostExecute hand the result to a Callback on the main thread.
 */
package jp.solvolin.blog_lite.api;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import jp.solvolin.blog_lite.framework.http.Callback;
import jp.solvolin.blog_lite.framework.http.Http;
import jp.solvolin.blog_lite.framework.http.HttpResponse;
import jp.solvolin.blog_lite.framework.utility.Dumper;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * AsyncTaskでAPIのHTTPリクエストを実行する。
 */
public class BlogAPIAsync extends AsyncTask<Map<String, String>, Integer, HttpResponse> {

	/**
	 * Hides whether the request goes out as GET or POST. Each implementation closes over one Http
	 * instance and the URL.
	 */
	private interface Requset{
		HttpResponse run(Map<String, String> param);
	}

	private Requset request = null;
	/** ログ出力用 */
	private String url = null;
	/** ログ出力用 */
	private BlogAPI.Method method = null;
	private Callback callback = null;


	public BlogAPIAsync(BlogAPI.Method method, final String url) {
		this.url = url;
		this.method = method;
		request = requestBuilder(method, url);
	}

	public BlogAPIAsync(BlogAPI.Method method, final String url, Callback callback){
		this.url = url;
		this.method = method;
		request = requestBuilder(method, url);
		this.callback = callback;
	}

	/**
	 * HTTPメソッドに応じたリクエストを生成する。
	 */
	private static final Requset requestBuilder(BlogAPI.Method method, final String url) {

		// One Http object per task, captured by the anonymous sender.
		final Http http = new Http();
		Requset requset;

		switch (method) {
		case POST:
			requset = new Requset() {
				@Override
				public HttpResponse run(Map<String, String> param) {
					return http.post(url, param);
				}
			};
			break;
		case GET:
			requset = new Requset() {
				@Override
				public HttpResponse run(Map<String, String> param) {
					return http.get(url, param);
				}
			};
			break;
		default:
			throw new RuntimeException("method invalid.");
		}
		return requset;
	}
	

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected HttpResponse doInBackground(Map<String, String>... params) {

		// Java assertions are off unless enabled, so the null test on the copy below is what keeps
		// the logging from failing.
		assert (params!=null && params.length!=0 && params[0]!=null) : "parameter is null.";

		Dumper.d("----------------------------------------------------------------------------------------");
		Dumper.d("url:" +url, "method:" +method.toString());
		Dumper.d("----query params----");
		// アクセストークンはログに出さない
		Map<String, String> dumpParams = (params[0] == null) ? null : new HashMap<String, String>(params[0]);
		if (dumpParams != null && dumpParams.containsKey("access_token"))
			dumpParams.put("access_token", "****");
		Dumper.d(dumpParams);

		// The original, unmasked map is the one that gets sent.
		HttpResponse httpResponse = request.run(params[0]);

		if (httpResponse!=null){
			if (httpResponse.isSucceed()){
				Dumper.d(httpResponse.httpStatus(), httpResponse.httpMessage());

				if (httpResponse.contentBody()!=null){
					// The body is parsed and re-encoded only for pretty-printed logging. A body
					// that is not JSON is logged as it came.
					try {
						Dumper.d(JSON.encode(JSON.decode(httpResponse.contentBody()), true));
					} catch (JSONException e) {
						Dumper.d(httpResponse.contentBody());
					}
				}
			}else{
				Dumper.d("Http connection fail.", "Reason:::");
				// The response is still returned after the trace is printed, so the caller can
				// inspect the failure itself.
				httpResponse.getFailReason().printStackTrace();
			}
		}
		Dumper.d("----------------------------------------------------------------------------------------");
		return httpResponse;
	}


	@Override
	protected void onPostExecute(HttpResponse result) {
		super.onPostExecute(result);
		// Runs on the main thread after doInBackground. Without a callback, the result is
		// available only through get().
		if (callback!=null)callback.onPost(result);
	}

}
