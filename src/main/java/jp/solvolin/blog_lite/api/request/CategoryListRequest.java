/*
 * Parameters for listing categories; only the date order can be set, and it is null until set.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class CategoryListRequest extends BlogAPIRequestPOJO{

    //並び順
    public String order_by_date;

}
