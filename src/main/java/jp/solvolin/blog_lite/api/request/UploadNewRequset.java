package jp.solvolin.blog_lite.api.request;

import java.io.File;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

/**
 * media is a java.io.File, the only non-text field among these request classes.
 */
public class UploadNewRequset extends BlogAPIRequestPOJO{

    // タイトル
    public String title;
    // ファイル	ファイル	ファイルデータ
    public File media;
    // ファイル名(リネームされます)
    public String filename;
}
