/*
 * Parameters for deleting one comment; publish is a String here, while CategoryDeleteRequest uses
 * an int.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class CommentDeleteRequest extends BlogAPIRequestPOJO{
    // コメントID	必須の入力項目です
    public String     id;
    // Twitter連携の設定（1:する、0:しない） デフォルトは、0
    public String publish;
}
