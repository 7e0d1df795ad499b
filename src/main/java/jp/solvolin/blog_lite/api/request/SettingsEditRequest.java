/*
 * Holds the blog settings to save. Its field names match SettingsList.Response one for one, so a
 * fetched settings object can be copied field by field into an edit. Every value is a String, so
 * counts and 0/1 flags are passed as text and are not checked here.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class SettingsEditRequest extends BlogAPIRequestPOJO{

    public String    title;                      // ブログのタイトル
    public String    description;                // ブログの説明文
    public String    nickname;                   // ニックネーム
    public String    index_page_cnt;             // フロントページに表示する記事数
    public String    archives_page_cnt;          // アーカイブページに表示する記事数
    public String    category_page_cnt;          // カテゴリページに表示する記事数
    /**
     * The sort order is text, such as the DESC seen in the settings list result.
     */
    public String    category_page_sort;         // カテゴリページの並び順
    public String    upload_detail_page;         // 画像詳細ページの表示 (0:使用しない, 1:使用する)
    public String    cache_width_thumbnail;      // キャッシュ対象の画像サイズ(small以下の画像はキャッシュしない)
    public String    blog_category_id;           //ブログ全体順位用のカテゴリID（暫定で0固定）
    public String    alert_comment;              //コメントがついた時に通知を送る(0:送信しない, 1:送信する）
    public String    alert_tb;                   //トラックバックがついた時に通知を送る(0:送信しない, 1:送信する）
    public String    alert_email;                // メールアドレス
    public String    archives_page_sort;         // アーカイブページの並び順
    /**
     * One string that holds a list, in the number-and-range form shown in SettingsList.
     */
    public String	 bookmark_service;           // ソーシャルブックマークボタンの商品名
}
