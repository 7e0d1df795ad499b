/*
 * Current blog settings, with every value a String, even the counts and 0/1 flags. The field names
 * match SettingsEditRequest, so values can be copied straight across for an edit.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class SettingsList extends BlogAPIResponsePOJO{

    public Response response;

    public class Response{
        public String description;       // お問い合わせ
        public String title;            // ブログのタイトル
        public String archives_page_cnt;// 10
        public String nickname;         // Seesaaブログ1
        public String category_page_sort;// DESC
        public String upload_detail_page;// 0
        public String cache_width_thumbnail;// 1440
        public String category_page_cnt;// 10
        public String blog_category_id;
        public String index_page_cnt;    // 10
        public String alert_comment;     // 0
        public String alert_tb;          // 0
        public String alert_email;
        public String archives_page_sort; // DESC
        /**
         * Comes as a single string of numbers and ranges, as in the sample, so it must be split
         * before each service can be read.
         */
        public String bookmark_service;   //1-8,10,11,13,15,24,25,26,50,55,57,58,59,60,61
    }
}
