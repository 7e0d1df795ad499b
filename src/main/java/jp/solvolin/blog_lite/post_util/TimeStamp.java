/*
 * Builds a timestamp string from the current local time by filling two static fields and joining
 * them with a "T"; the seconds part is always "00".
 */
package jp.solvolin.blog_lite.post_util;

import java.util.Calendar;

/**
 * 変更・新規記事の作成・更新時のタイムスタンプを作成するクラス
 *
 */
public class TimeStamp {
	//日付
	private static String create_date = null;
	//時刻
	private static String create_time = null;
	
	/**
	 * 記事の新規作成・変更の時刻を取得する
	 * @return
	 */
	public static String createStamp() {
		createTimeStamp();
		return String.format("%1$sT%2$s", create_date, create_time);
	}
	
	/**
	 * 記事の新規作成・変更の時刻を取得する
	 */
	private static void createTimeStamp() {
		Calendar cl = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1, so month index 0 is written "01"; a time of
		// 9:05 is written "09-05-00".
		create_date = String.format("%04d-%02d-%02d", cl.get(Calendar.YEAR), cl.get(Calendar.MONTH)+1, cl.get(Calendar.DATE));
		create_time = String.format("%02d-%02d-00", cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE));
	}
}
