package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class UploadDelete extends BlogAPIResponsePOJO{

    public Response response;

    /**
     * id has package access, unlike the public fields in the other Response classes.
     */
    public class Response {
        //ID	ファイルID
        String id;
    }
}
