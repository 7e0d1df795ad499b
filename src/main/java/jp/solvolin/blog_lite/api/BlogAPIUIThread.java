/*
 * Sends one Blog API request synchronously on the calling thread, with a GET or POST sender built
 * once in the constructor, and logs the request and response the same way BlogAPIAsync does.
 * Unlike that class, its sender can be stopped: stop() forwards to the same Http object that run
 * is using. That is how BlogAPI.stop aborts a running UI-thread call.
 */
package jp.solvolin.blog_lite.api;

import java.util.HashMap;
import java.util.Map;

import jp.solvolin.blog_lite.framework.http.Http;
import jp.solvolin.blog_lite.framework.http.HttpResponse;
import jp.solvolin.blog_lite.framework.utility.Dumper;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class BlogAPIUIThread {

	private Requset request = null;
	/** ログ出力用 */
	private String url = null;
	/** ログ出力用 */
	private BlogAPI.Method method = null;

	public BlogAPIUIThread(BlogAPI.Method method, final String url) {
		this.url = url;
		this.method = method;
		request = requestBuilder(method, url);
	}

	/**
	 * HTTPメソッドに応じた、中止可能なリクエストを生成する。
	 */
	private static final Requset requestBuilder(BlogAPI.Method method, final String url) {
		// Captured by both run and stop of the sender, which is what lets stop reach the request
		// that run started.
		final Http http = new Http();
		Requset requset;

		switch (method) {
		case POST:
			requset = new Requset() {
				@Override
				public HttpResponse run(Map<String, String> param) {
					return http.post(url, param);
				}

				@Override
				public void stop() {
					http.stop();
				}
			};
			break;
		case GET:
			requset = new Requset() {
				@Override
				public HttpResponse run(Map<String, String> param) {
					return http.get(url, param);
				}

				@Override
				public void stop() {
					http.stop();
				}
			};
			break;
		default:
			throw new RuntimeException("method invalid.");
		}
		return requset;
	}

	/**
	 * Varargs mirrors doInBackground, but only the first map is used.
	 */
	public HttpResponse run(Map<String, String>... params) {

		assert (params != null && params.length != 0 && params[0] != null) : "parameter is null.";

		Dumper.d("----------------------------------------------------------------------------------------");
		Dumper.d("url:" + url, "method:" + method.toString());
		Dumper.d("----query params----");
		// アクセストークンはログに出さない
		Map<String, String> dumpParams = (params[0] == null) ? null : new HashMap<String, String>(params[0]);
		if (dumpParams != null && dumpParams.containsKey("access_token"))
			dumpParams.put("access_token", "****");
		Dumper.d(dumpParams);

		// Blocks the caller until the Http call returns or stop() is called from another thread.
		HttpResponse httpResponse = request.run(params[0]);

		if (httpResponse != null) {
			if (httpResponse.isSucceed()) {
				Dumper.d(httpResponse.httpStatus(), httpResponse.httpMessage());

				if (httpResponse.contentBody() != null) {
					// A body that is not JSON is logged as it came.
					try {
						Dumper.d(JSON.encode(JSON.decode(httpResponse.contentBody()), true));
					} catch (JSONException e) {
						Dumper.d(httpResponse.contentBody());
					}
				}
			} else {
				Dumper.d("Http connection fail.", "Reason:::");
				httpResponse.getFailReason().printStackTrace();
			}
		}
		Dumper.d("----------------------------------------------------------------------------------------");
		// Returned even when the transport failed; BlogAPI.call then builds an empty response
		// object around it.
		return httpResponse;
	}

	private interface Requset {
		public HttpResponse run(Map<String, String> param);

		public void stop();
	}

	public void stop() {
		Dumper.d("-------stop---------");
		// request is assigned in the constructor, so this never meets a null sender, even before
		// run.
		request.stop();
	}

}
