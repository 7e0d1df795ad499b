/*
 * Summary figures for the blog top page, read from the nested response. Counts and ranks are ints,
 * while the two totaling timestamps and the category id and name are Strings. This class parses
 * none of them, so any date handling falls to the code that reads these fields.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class MyBlogTop extends BlogAPIResponsePOJO{

    public Response response;

    public class Response{
        //昨日のアクセス数
        public int access_count_yesterday;
        //本日のアクセス数
        public int access_count_today;
        //タイムスタンプ	文字列のタイムスタンプ形式
        public String blog_totaling_timestamp;
        /**
         * An int, so it has no null state and a value of 0 cannot be told apart from a missing
         * one; every other count and rank here is an int as well.
         */
        public int    reader_count;
        //ブログ全体順位
        public int    blog_totaling_rank_no;
        //昨日のブログカテゴリ内順位	ブログを1日1つしか登録できないようにしました。 その結果、ブログに登録しているお気に入り数が増えたなどの理由でブログロ全体順位が上がってもカテゴリ順位は下がるという現象が起きる場合がりますが仕様です。
        public int    blog_category_totaling_rank_no_y;
        //TRB数
        public int    tb_count;
        //予約投稿数
        public int    article_child_count;
        //文字列のタイムスタンプ形式	文字列のタイムスタンプ形式
        public String blog_category_totaling_timestamp;
        //未読メッセージ数
        public int    recent_unread_message_count;
        //ブログカテゴリ内順位ID	表示なし
        public String blog_category_totaling_blog_category_id;
        //ブログカテゴリ名
        public String blog_category_totaling_blog_category_name;
        //昨日のブログ全体順位	昨日のブログ全体順位は1日１回00:10に行われます。
        public int    blog_totaling_rank_no_y;
        //日記数
        public int    article_count;
        //ブログカテゴリ内順位	ブログカテゴリ内順位は1日1回00:10に行われます。
        public int    blog_category_totaling_rank_no;
        //メルマガ数
        public int    mailmag_count;
    }
}
