/*
 * Calls each Dumper level once and reads the entries back from Robolectric's captured log. It
 * keeps only the entries whose tag begins with this class's name, and expects the tag to carry the
 * calling method and the line of the call.
 */
package jp.solvolin.blog_lite.framework.utility;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Dumper's log levels. */
@RunWith(RobolectricTestRunner.class)
public class DumperTest {

	@Test
	public void eachLevelWritesToTheLogUnderTheCallersTag() {
		// The line number is read on the same line as the call, so it matches the line the tag
		// should name.
		int line = new Exception().getStackTrace()[0].getLineNumber(); Dumper.d("debug", null);
		Dumper.e("error");
		Dumper.v("verbose");
		Dumper.i("information");
		Dumper.w("warning");
		List<ShadowLog.LogItem> logs = new ArrayList<ShadowLog.LogItem>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// ShadowLog holds every entry logged in the run, so only this test's entries are kept.
			if (item.tag.startsWith("DumperTest#")) {
				logs.add(item);
			}
		}
		// Five calls should give six entries, because d's two arguments are logged separately, the
		// null one as "NULL".
		assertEquals(6, logs.size());
		assertEquals("DumperTest#eachLevelWritesToTheLogUnderTheCallersTag : " + line, logs.get(0).tag);
		assertEquals("[ 0 ] debug", logs.get(0).msg);
		assertEquals("[ 1 ] NULL", logs.get(1).msg);
		int[] levels = { Log.DEBUG, Log.DEBUG, Log.ERROR, Log.VERBOSE, Log.INFO, Log.WARN };
		for (int i = 0; i < levels.length; i++) {
			assertEquals(levels[i], logs.get(i).type);
		}
		assertEquals("[ 0 ] information", logs.get(4).msg);
	}
}
