/*
 * Account result that keeps four String fields under response, including createtamp and name_read.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class BlogAccount extends BlogAPIResponsePOJO{

    public Response response;
    /**
     * An inner, non-static class, so each instance belongs to a BlogAccount.
     */
    public class Response{
        public String name;
        public String createtamp;
        public String email;
        public String name_read;
    }
}
