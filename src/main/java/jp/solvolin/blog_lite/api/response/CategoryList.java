/*
 * Category list result: the entries come as String maps, and the default category's id and name
 * are given separately outside that list.
 */
package jp.solvolin.blog_lite.api.response;

import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class CategoryList extends BlogAPIResponsePOJO{

    public Response response;

    public class Response{
        public    List<Map<String, String>> category_list;
        public    String default_category_id;
        public      String default_category_name;
    }
}
