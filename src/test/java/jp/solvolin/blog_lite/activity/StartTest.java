/*
 * Drives the launch flow and the About screen under Robolectric, moving the main looper's clock by
 * hand. The first test checks the splash waits two seconds before it starts MyTopActivity, then
 * builds MyTop from that intent and expects it to go on to LoginActivity. The second reads the
 * version shown on About and the mail intent its contact button starts.
 */
package jp.solvolin.blog_lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.solvolin.blog_lite.R;

/** The start and About. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMyTopAfterTwoSecondsAndMyTopAsksForSignIn() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 1900 ms is just short of two seconds, so nothing should have started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Another 200 ms brings the total to 2100 ms, past the two-second mark, so the start is
		// now due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MyTopActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// MyTop is built from the splash's own intent; with no sign-in done, it is expected to
		// start LoginActivity at once.
		MyTopActivity myTop = Robolectric.buildActivity(MyTopActivity.class, next).setup().get();
		Intent login = shadowOf(myTop).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String text = ((TextView) about.findViewById(R.id.version)).getText().toString();
		// The shown text is the failure message, so a wrong version prints what was displayed.
		assertTrue(text, text.contains("1.2.0"));

		about.findViewById(R.id.contact_us).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String details = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body is expected to carry the OS release and the app version on consecutive
		// lines.
		assertTrue(details, details.contains("Android " + android.os.Build.VERSION.RELEASE + "\nAP Ver 1.2.0"));
	}
}
