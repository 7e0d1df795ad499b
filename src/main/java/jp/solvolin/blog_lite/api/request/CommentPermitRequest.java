/*
 * Parameters for approving a single comment, which is picked by its id.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class CommentPermitRequest extends BlogAPIRequestPOJO{
    // 許可したいコメントID
    public String     id;
}
