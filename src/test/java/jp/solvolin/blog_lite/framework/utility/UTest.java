/*
 * Checks expected helper results under Robolectric. The cases cover hashing a non-blank value and
 * getting null for a blank one, day-of-month checks, the text written for a date picked in a
 * dialog, a query key with an empty value, and resizing a bitmap to its own size.
 */
package jp.solvolin.blog_lite.framework.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The utility rules: hashing, dates, queries and resizing. */
@RunWith(RobolectricTestRunner.class)
public class UTest {

	@Test
	public void onlyAValueThatIsNotBlankIsHashed() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", U.toMD5String("abc"));
		assertNull(U.toMD5String(" "));
	}

	@Test
	public void datesAreCheckedByMonthLengthAndLeapYear() {
		// 2024 is a leap year and 2023 is not; a month of 0 is expected to be rejected, so months
		// here count from 1.
		assertTrue(U.DateCheck(2024, 2, 29));
		assertFalse(U.DateCheck(2023, 2, 29));
		assertFalse(U.DateCheck(2024, 0, 10));
	}

	@Test
	public void thePickedDateIsWrittenWithItsCalendarMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] date = new String[2];
		U.showDatePickerDialog(activity, date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 0 is January and the written date is expected to show
		// 01.
		dialog.updateDate(2026, 0, 31);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets anything the click posted run before date[1] is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-01-31", date[1]);
	}

	@Test
	public void aQueryKeyMayHaveAnEmptyValue() {
		// "x=" has a key with nothing after "=", which should give an empty string rather than no
		// entry.
		Map<String, String> query = U.parseQuery("http://a/b?x=&y=2");
		assertEquals("", query.get("x"));
		assertEquals("2", query.get("y"));
	}

	@Test
	public void resizingToTheSameSizeKeepsTheBitmapUsable() {
		// Copying with false gives an immutable bitmap as input.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		Bitmap resized = new BitmapResizeFactory(picture).resize(40, 30);
		// Resizing to the same size must still leave a bitmap that is not recycled.
		assertFalse(resized.isRecycled());
		assertEquals(40, resized.getWidth());
	}
}
