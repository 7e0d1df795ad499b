/*
 * Parameters for deleting an uploaded file, which is picked by its id.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class UploadDeleteRequest extends BlogAPIRequestPOJO{

    //ファイルID	必須の入力項目です
    public String id;

}
