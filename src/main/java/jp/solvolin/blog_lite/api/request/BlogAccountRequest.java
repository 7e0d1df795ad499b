/*
 * Request type that adds no fields to the base request class.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class BlogAccountRequest extends BlogAPIRequestPOJO{

}
