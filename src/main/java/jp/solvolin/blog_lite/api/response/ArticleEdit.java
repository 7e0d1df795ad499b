/*
 * Result of editing an article; its nested response holds one id, as a String.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class ArticleEdit extends BlogAPIResponsePOJO{
    public Response response;

    public class Response{
        public String id;
    }
}
