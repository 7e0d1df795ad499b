package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

/**
 * All fields are Strings left null, so the documented defaults are not preset here.
 */
public class CommentListRequest extends BlogAPIRequestPOJO{
    // オフセット	デフォルトは、0
    public String offset;
    // 取得数	デフォルトは、20
    public String limit;
    // 並び順	日記投稿日時順を表す、それぞれ(ASC:昇順、DESC:降順)。デフォルトは、DESC
    public String order_by_date;
    // 表示状態	（0:表示、1:非表示）このパラメータを指定しない場合は、両方取得する。
    public String is_wait;
}
