package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

/**
 * media is a String here, whereas UploadNewRequset carries the file as a java.io.File.
 */
public class UploadEditRequest extends BlogAPIRequestPOJO{

    //ファイルID	必須の入力項目です
    public String id;

    //タイトル
    public String title;

    //ファイル	ファイルデータ
    public String media;

}
