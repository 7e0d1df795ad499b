/*
 * Parameters for deleting a category, which is picked by its String id.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class CategoryDeleteRequest extends BlogAPIRequestPOJO{

    // カテゴリID
    public String  id;

    // Twitter連携の設定（1:する、0:しない）
    public int     publish;

    /**
     * publish starts at 0, the off setting.
     */
    public CategoryDeleteRequest(){
        publish     = 0;
    }
}
