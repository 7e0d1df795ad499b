/*
 * Parameters for creating a category: a name and a sort number, both held as text.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class CategoryNewRequest extends BlogAPIRequestPOJO{
    // 日記カテゴリ名
    public String  name;
    // ソート番号
    public String  sort_number;
}
