/*
 * Result of a bulk comment action; it reports only int counts of finished and failed ids, not the
 * ids themselves.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class CommentPermit_Delete extends BlogAPIResponsePOJO{
    public Response response;

    public class Response{
        //成功時のカウント	！問題が発生しなくてもカウントは上がる！
        public int done_conut;

        //失敗時のカウント	存在しないまたは、許可したい(削除したい)IDによってカウントアップ
        public int error_count;

    }
}
