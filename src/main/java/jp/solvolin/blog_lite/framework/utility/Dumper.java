/*
 * Static logging front end over android.util.Log. Each level method passes its argument array and
 * the array's canonical type name to dump. dump tags the output with the caller's class, method
 * and line, picks a Logger for the level, and writes one numbered line per argument. Map and List
 * arguments are written entry by entry only when the argument array type itself is Map[] or
 * List[].
 */
package jp.solvolin.blog_lite.framework.utility;

import android.annotation.SuppressLint;

import java.util.List;
import java.util.Map;

/**
 * Static helper. Every call builds a stack trace to tag its lines with the caller.
 */
public final class Dumper {

	private Dumper(){};

	enum LogMode {
		DEBUG,
		ERROR,
		VERBOSE,
		INFORMATION,
		WARNING
	}

	public static <T> void d(@SuppressWarnings("unchecked") T... obj)
	{
		// The array's runtime type follows the inferred T: two arguments declared as Map give
		// "java.util.Map[]", but a single HashMap argument gives "java.util.HashMap[]" and is
		// printed whole through String.valueOf.
		dump(obj.getClass().getCanonicalName(), LogMode.DEBUG, (Object[])obj);
	}

	public static <T> void e(@SuppressWarnings("unchecked") T... obj)
	{
		dump(obj.getClass().getCanonicalName(), LogMode.ERROR, (Object[])obj);
	}

	public static <T> void v(@SuppressWarnings("unchecked") T... obj)
	{
		dump(obj.getClass().getCanonicalName(), LogMode.VERBOSE, (Object[])obj);
	}

	public static <T> void i(@SuppressWarnings("unchecked") T... obj)
	{
		dump(obj.getClass().getCanonicalName(), LogMode.INFORMATION, (Object[])obj);
	}

	public static <T> void w(@SuppressWarnings("unchecked") T... obj)
	{
		dump(obj.getClass().getCanonicalName(), LogMode.WARNING, (Object[])obj);
	}

	private static final Logger buildLogger(LogMode mode, String tag)
	{
		switch (mode) {
		case DEBUG:
			return new DumperDebugLogger(tag);
		case ERROR:
			return new DumperErrorLogger(tag);
		case VERBOSE:
			return new DumperVerboseLogger(tag);
		case INFORMATION:
			return new DumperInformationLogger(tag);
		default:
			return new DumperWarningLogger(tag);
		}
	}

	/**
	 * @param canonicalName
	 * @param mode
	 * @param objs
	 */
	@SuppressLint("DefaultLocale")
	private static final void dump(String canonicalName, LogMode mode, Object... objs)
	{
		// Index 2 skips dump and the level method, so this is the caller of d, e, v, i or w;
		// calling dump by any other path would tag the wrong frame.
		final StackTraceElement stackTrace = new Exception().getStackTrace()[2];

		//[ ClassName#MethodName : line ]
		String tag = String.format("%s#%s : %d",
			getSimpleClassNameFromFullClassName(stackTrace.getClassName()),
			stackTrace.getMethodName(),
			stackTrace.getLineNumber()
		);

		final Logger logger = buildLogger(mode, tag);

		if (logger == null)
			return;

		if (canonicalName.equals("java.util.Map[]")) {
			for (Object obj : objs) {
				__dump(logger, (Map<?, ?>)obj);
			}
		} else if (canonicalName.equals("java.util.List[]")){
			for (Object obj : objs) {
				__dump(logger, (List<?>)obj);
			}
		} else {
			__dumpObjects(logger, objs);
		}
	}

	/**
	 * 完全修飾クラス名から単純クラス名を取得
	 *
	 * @return
	 */
	private static String getSimpleClassNameFromFullClassName(String className)
	{
		int lastDotPosition = className.lastIndexOf(".");
		// With no dot, lastIndexOf gives -1 and the whole name is kept; "a.b.Foo" gives "Foo", and
		// a nested name keeps its "$".
		return className.substring(lastDotPosition + 1);
	}

	/**
	 * 引数の各要素をカウント付きでダンプ
	 */

	private static final void __dumpObjects(Logger logger, Object... obj)
	{
		int cnt = 0;
		for (Object o : obj) {
			final String str;
			if (o == null) {
				str = "NULL";
			} else {
				str = String.valueOf(o);
			}
			// Elements are numbered from 0, and null is shown as NULL.
			logger.apply(String.format("[ %s ] %s", cnt, str));
			cnt++;
		}
	}

	/**
	 * Mapのダンプ
	 * @param map
	 */
	private static final void __dump(Logger logger, Map<?, ?> map)
	{
		// Finds the longest key text so the arrows line up.
		int maxlen = 0;
		for (Map.Entry<?, ?> e : map.entrySet()) {
			int key_length = String.valueOf(e.getKey()).length();
			if (maxlen < key_length) {
				maxlen = key_length;
			}
		}

		int cnt = 0;
		for (Map.Entry<?, ?> e : map.entrySet()) {
			String key = String.valueOf(e.getKey());
			// Pads each key to one more than the longest key length, so even the longest key is
			// followed by a space.
			while (key.length() <= maxlen) {
				key += " ";
			}
			String value = String.valueOf(e.getValue());
			logger.apply(String.format("[ %s ]    :    %s => %s", cnt, key, value));
			cnt++;
		}
	}

	/**
	 * Listのダンプ
	 * @param list
	 */
	private static final void __dump(Logger logger, List<?> list)
	{
		int cnt = 0;
		for (Object o : list) {
			final String str;
			if (o == null) {
				str = "NULL";
			} else {
				str = String.valueOf(o);
			}
			logger.apply(String.format("[ %s ]    :    %s", cnt, str));
			cnt++;
		}
	}

	/**
	 * One implementation per log level; each sends a line to android.util.Log under the tag fixed
	 * at construction.
	 */
	interface Logger {
		public void apply(String text);
	}
}
