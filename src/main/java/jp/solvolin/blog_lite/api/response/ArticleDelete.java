/*
 * Result of deleting an article; its nested response carries a single id string.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class ArticleDelete extends BlogAPIResponsePOJO{

    public Response response;

    public class Response{
        public String id;
    }

}
