/*
 * Request for the blog list; it declares no fields of its own.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class BlogsRequest extends BlogAPIRequestPOJO{
    //Blogsのgetはパラメータ不要
}
