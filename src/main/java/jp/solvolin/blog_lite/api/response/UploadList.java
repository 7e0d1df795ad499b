/*
 * Upload list result; each file in upload_list is a map from field name to String.
 */
package jp.solvolin.blog_lite.api.response;

import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class UploadList extends BlogAPIResponsePOJO{
    public Response response;

    public class Response{
        public List<Map<String,String>> upload_list;
    }
}
