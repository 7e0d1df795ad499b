/*
 * Dumper.Logger that writes each line with Log.e under the tag fixed at construction.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.util.Log;

final class DumperErrorLogger implements Dumper.Logger {
	final String tag;

	DumperErrorLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void apply(String text) {
		Log.e(this.tag, text);
	}
}
