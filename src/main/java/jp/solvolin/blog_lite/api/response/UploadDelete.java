/*
 * Result of deleting an upload; its nested response returns one file id as a String.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class UploadDelete extends BlogAPIResponsePOJO{

    public Response response;

    public class Response {
        //ID	ファイルID
        public String id;
    }
}
