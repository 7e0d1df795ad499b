/*
 * Base for decoded API responses: JSONIC fills meta, errors and subclass fields from the body, and
 * BlogAPI.call attaches the raw HttpResponse afterwards. The success helpers read that attached
 * response, so they need an object returned by BlogAPI.
 */
package jp.solvolin.blog_lite.api;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.framework.http.HttpResponse;

/**
 * <p>
 * APIから帰ったJsonをマッピングするPOJO。
 * <p>
 * レスポンスのほぼ共通のパラメータをここで持っておく。
 * <p>
 * HttpResponseが内包されていて成功／失敗判定や例外捕捉などができるようになってる。
 * 
 */
public abstract class BlogAPIResponsePOJO {

	/** HttpConnectionの結果を取り出せる。 */
	public HttpResponse __BARE_HTTP_RESPONSE = null;
	/** ステータス値 */
	public Meta meta = null;
	/** 失敗時のエラー情報 */
	public List<Map<String, String>> errors;

	/**
	 * HTTP通信の成否、HTTPステータス、metaのステータスがすべて成功か判定する。
	 */
	public boolean isAPICallSucceed() {
		// All three must hold. For example, HTTP 200 with a meta status of 400 gives false. So
		// does a body that could not be decoded, since meta then stays null.
		return (__BARE_HTTP_RESPONSE.isSucceed() && __BARE_HTTP_RESPONSE
				.httpStatus() == HttpURLConnection.HTTP_OK)
				&& (meta != null && meta.status == HttpURLConnection.HTTP_OK);
	}

	public boolean isSucceed() {
		return __BARE_HTTP_RESPONSE.isSucceed();
	}

	public int isHttpStatus() {
		return __BARE_HTTP_RESPONSE.httpStatus();
	}

	public SocketException getFailReason() {
		return __BARE_HTTP_RESPONSE.getFailReason();
	}

	/**
	 * JSON変換時のTYPE。
	 */
	public final class Meta {
		/** ステータス */
		public int status;
		/** メッセージ */
		public String message;

	}

}
