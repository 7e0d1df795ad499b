/*
 * Result of creating a category; its nested response returns one id string.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class CategoryNew extends BlogAPIResponsePOJO{
    public Response response;

    public class Response{
        public String id;
    }
}
