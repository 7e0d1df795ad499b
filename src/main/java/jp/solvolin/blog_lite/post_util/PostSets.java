/*
 * Holds everything one post needs; the draft savers use editRequest when newRequest is null, and a
 * null draft_id means the article has no saved draft.
 */
package jp.solvolin.blog_lite.post_util;

import java.util.ArrayList;

import jp.solvolin.blog_lite.api.request.ArticleEditRequest;
import jp.solvolin.blog_lite.api.request.ArticleNewRequest;

/**
*  変更/新規記事の投稿に必要な情報をまとめたクラス
*
*/
public class PostSets {
	public ArrayList<String> imageURIList;
	public ArticleEditRequest editRequest;
	public ArticleNewRequest newRequest;
	public String enable_twitter;
	public String post_twitter;
	public String enable_facebook;
	public String post_facebook;
	
	//DBに保存する下書き番号
	public Long draft_id;
}
