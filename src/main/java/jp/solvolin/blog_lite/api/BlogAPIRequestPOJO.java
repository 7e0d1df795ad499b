/*
 * Base for request objects: subclasses declare public fields, and toMap turns each non-null one,
 * including the inherited access_token and blog_id, into a string parameter. BlogAPI sends that
 * map, while toString and dumpJSON serve logging.
 */
package jp.solvolin.blog_lite.api;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.framework.utility.U;

import net.arnx.jsonic.JSON;

/**
 * <p>
 * APIのQueryStringに渡すパラメータをラッピングするPOJO。
 * <p>
 * {@link #access_token}と{@link #blog_id}は共通パラメータなのでここで定義しておく。
 */
public abstract class BlogAPIRequestPOJO {

	/** アクセストークン */
	public String access_token = null;
	/** ブログID */
	public String blog_id = null;

	/**
	 * マップに変換する。
	 * <p>
	 * publicフィールドをリフレクションで取得し、null以外の値をフィールド名をキーにして文字列で格納する。mediaはファイルをBase64にする。
	 * 
	 * @return パラメータのマップ
	 */
	public final Map<String, String> toMap() {
		final HashMap<String, String> queryMap = new HashMap<String, String>();
		try {
			// getFields returns public fields of the subclass and its superclasses, so the common
			// token and blog id come along.
			for (Field f : this.getClass().getFields()) {
				Object valueObj = f.get(this);
				// A field left null is not sent at all, which makes optional parameters simply
				// absent.
				if (valueObj == null)
					continue;
				String name = f.getName();
				// A field named media must hold a File and is passed to U.file2Base64. Any other
				// value goes through String.valueOf, so an Integer 5 becomes "5" and a Boolean
				// true becomes "true".
				queryMap.put(name, (name.equals("media")) ? U.file2Base64((File)valueObj) : String.valueOf(valueObj));
			}
			
			return queryMap;	
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only after a reflection error has been printed by one of the catch blocks.
		throw new RuntimeException(
				"refrection error. please write in any catchblock \"e.printStackTrace()\" and retry this flow.");
	}

	/**
	 * パラメータのマップをJSONにした文字列を返す。
	 */
	@Override
	public String toString() {
		return JSON.encode(toMap());
	}

	/** 確認用にインスタンスをJSONでダンプする。 */
	public void dumpJSON(){
		Dumper.d(JSON.encode(this, true));
	}
}
