/*
 * Dumper.Logger that writes each line with Log.v under the tag fixed at construction.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.util.Log;

final class DumperVerboseLogger implements Dumper.Logger {
	final String tag;

	DumperVerboseLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void apply(String text) {
		Log.v(this.tag, text);
	}
}
