package jp.solvolin.blog_lite.post_util;

/**
 * 文字列の加工処理などを行う
 *
 */
public class TextProcessing {
	
	/**
	 * 文字列の加工処理
	 * 文字数制限を超えた部分を切り捨てる。nullは空文字にする。
	 * @param str: String 加工する文字列
	 * @param len: int 文字数制限
	 * @param mark: boolean true＝切り捨て時に末尾に•••を付け加える
	 * @return 加工した文字列
	 */
	public static String textOmission(String str, int len, boolean mark) {
		// null becomes "" whatever len is.
		if (str == null) str = "";
		else if (str.length() > len) {
			// Counts UTF-16 units. "abcdef" with len 3 and mark true gives "abc•••", which is
			// longer than len.
			String temp = str.substring(0, len);
			StringBuffer sb = new StringBuffer();
			sb.append(temp);
			if (mark) sb.append("•••");
			str = sb.toString();
		}
		return str;
	}
}
