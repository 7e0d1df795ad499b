/*
 * Comment list result; each comment is a map from field name to String value.
 */
package jp.solvolin.blog_lite.api.response;

import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class CommentList extends BlogAPIResponsePOJO{
    public Response response;

    public class Response{
        public List<Map<String, String>> comment_list;
    }
}
