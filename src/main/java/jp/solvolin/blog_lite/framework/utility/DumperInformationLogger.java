/*
 * Lets Dumper print through android.util.Log. The tag is fixed per instance, so output under
 * another tag needs another logger.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.util.Log;

/**
 * Dumper.Logger that writes each line with Log.i under the tag fixed at construction.
 */
final class DumperInformationLogger implements Dumper.Logger {
	final String tag;

	DumperInformationLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void apply(String text) {
		Log.i(this.tag, text);
	}
}
