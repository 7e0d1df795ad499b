/*
 * Info result that carries two separate lists, notice_list and info_list, each made of
 * String-keyed maps.
 */
package jp.solvolin.blog_lite.api.response;

import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class InfoList extends BlogAPIResponsePOJO{
    public Response response;

    public class Response{
        public List<Map<String, String>> notice_list;
        public List<Map<String, String>> info_list;
    }
}
