package jp.solvolin.blog_lite.api.request;

import java.io.File;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

/**
 * media is a java.io.File, as in UploadEditRequest; the other fields are text.
 */
public class UploadNewRequset extends BlogAPIRequestPOJO{

    // タイトル
    public String title;
    // ファイル	ファイル	ファイルデータ
    public File media;
    // ファイル名(リネームされます)
    public String filename;
}
