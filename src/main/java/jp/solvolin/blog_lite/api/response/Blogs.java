/*
 * Blog list result; each entry in blog_list is a map from String keys to String values.
 */
package jp.solvolin.blog_lite.api.response;

import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class Blogs extends BlogAPIResponsePOJO{

    public Response response;

    public class Response{
        public List<Map<String, String>> blog_list;
    }

}
