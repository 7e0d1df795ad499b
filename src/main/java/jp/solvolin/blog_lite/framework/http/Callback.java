/*
 * Declares one method, onPost, through which an HttpResponse is handed over.
 */
package jp.solvolin.blog_lite.framework.http;

public interface Callback {
	public void onPost(HttpResponse response);
}
