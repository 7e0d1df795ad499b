/*
 * Result of creating an article; its nested response returns one id as text.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class ArticleNew extends BlogAPIResponsePOJO{

    public Response response;

    public class Response{
        public String id;
    }

}
