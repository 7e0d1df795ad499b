package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

/**
 * Returns id, filename and url as Strings, matching UploadEdit.Response field for field.
 */
public class UploadNew extends BlogAPIResponsePOJO{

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
