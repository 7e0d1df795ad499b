/*
 * Dumper.Logger that writes each line with Log.w under the tag fixed at construction.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.util.Log;

final class DumperWarningLogger implements Dumper.Logger {
	final String tag;

	DumperWarningLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void apply(String text) {
		Log.w(this.tag, text);
	}
}
