/*
 * Parameters for approving or deleting comments; a single id string carries every target.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class CommentPermit_DeleteRequest extends BlogAPIRequestPOJO{
    // 許可 or 削除したいコメントID（複数指定可能。半角カンマをセパレータとして区切る）
    public String     id;
}
