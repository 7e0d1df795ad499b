/*
 * Holds constants only; the private constructor keeps the class from being instantiated.
 */
package jp.solvolin.blog_lite.configure;

/**
 * URLs of the blog service that are not API calls; BlogAPI names the API URLs itself.
 */
public final class APIUrl {

	private APIUrl(){}

	/** ログインページ（LoginActivityのWebViewで表示する） */
	public static final String LOGIN = "https://blog.solvolin.jp/login";
}
