/*
 * Result of approving a comment; its nested response carries one id string.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class CommentPermit extends BlogAPIResponsePOJO{
    public Response response;

    public class Response{
        public String id;
    }
}
