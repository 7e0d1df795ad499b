/*
 * Article list result; each post is a map from String to String, so numeric values must be parsed
 * before use.
 */
package jp.solvolin.blog_lite.api.response;

import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class ArticleList extends BlogAPIResponsePOJO{

    public  Response response;

    public class Response{
        public List<Map<String, String>> post_list;
    }
}
