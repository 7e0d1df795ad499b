/*
 * Paging parameters for listing articles.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class ArticleListRequest extends BlogAPIRequestPOJO {
    //オフセット
    public int offset;

    //上限
    public int limit;

    //並び順
    public String order_by_date;

    /**
     * By default this fetches the first page of 20 articles in descending date order: offset 0,
     * limit 20, DESC.
     */
    public ArticleListRequest() {
        offset        = 0;
        limit         = 20;
        order_by_date = "DESC";
    }
}
