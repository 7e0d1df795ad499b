package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

/**
 * Holds the same three String fields as UploadNew.Response: id, filename and url.
 */
public class UploadEdit extends BlogAPIResponsePOJO{
    public Response response;

    public class Response {

        //urlサーバー上でのファイルID	例）1111
        public String id;
        //ファイル名	サーバー上での実ファイル名
        public String filename;
        //ダウンロード用のURL	ファイル種別ごとに 拡張子が付く （例）2222Medium.JPG
        public String url;

    }
}
