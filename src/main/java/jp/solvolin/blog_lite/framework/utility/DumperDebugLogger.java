/*
 * Dumper.Logger that writes each line with Log.d under the tag fixed at construction.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.util.Log;

final class DumperDebugLogger implements Dumper.Logger {
	final String tag;

	DumperDebugLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void apply(String text) {
		Log.d(this.tag, text);
	}
}
