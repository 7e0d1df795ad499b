/*
 * Paging parameters for listing uploads.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class UploadListRequest extends BlogAPIRequestPOJO{

    //	オフセット	デフォルトは、0
    public int offset;

    //なるべくまとめてデータを取得したいものであるが1回あたりの容量が大きくので設定できる上限は100とする
    public int limit;

    //日記投稿日時順を表す、それぞれ(ASC:昇順、DESC:降順)。デフォルトは、DESC
    public String order_by_date;

    /**
     * Starts at offset 0 with a limit of 100; order_by_date stays null until a caller sets it.
     */
    public UploadListRequest(){
        offset = 0;
        limit = 100;
    }
}
