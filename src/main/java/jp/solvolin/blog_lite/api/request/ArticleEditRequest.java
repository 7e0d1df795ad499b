/*
 * Holds the fields sent when editing an existing article, which is picked by a String id rather
 * than an int. The sharing and display flags are ints, so a flag left unset reads 0, the off
 * value, instead of null. Every other field is a String and stays null until a caller sets it.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class ArticleEditRequest extends BlogAPIRequestPOJO {
    // 記事ID
    public String    id;
    // 「もっと読む」より上にあるテキスト
    public String    body;
    // 「もっと読む」より下にあるテキスト
    public String    body_more;
    // Twitter連携の設定（1:する、0:しない）
    public int       post_twitter;
    // Facebook連携の設定（1:する、0:しない）
    public int       post_facebook;
    // 日時指定
    public String    createstamp;
    // 表示・非表示の設定（0:非公開、1:公開）
    public int       disp_flag;
    // タイトル
    public String    subject;
    // キーワード
    public String    keywords;
    // 説明
    public String    excerpt;
    // カテゴリID
    public String    category_id;
    // ジャンルID
    public String    genre_id;
}
