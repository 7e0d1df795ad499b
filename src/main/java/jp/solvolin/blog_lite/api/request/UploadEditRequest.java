/*
 * Parameters for editing an upload; media is a java.io.File that points at local data, not the
 * bytes themselves.
 */
package jp.solvolin.blog_lite.api.request;

import java.io.File;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class UploadEditRequest extends BlogAPIRequestPOJO{

    //ファイルID	必須の入力項目です
    public String id;

    //タイトル
    public String title;

    //ファイル	ファイルデータ
    public File media;

}
