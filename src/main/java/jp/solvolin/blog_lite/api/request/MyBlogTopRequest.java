/*
 * Request for the blog top summary; it declares no fields of its own.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class MyBlogTopRequest extends BlogAPIRequestPOJO{
}
