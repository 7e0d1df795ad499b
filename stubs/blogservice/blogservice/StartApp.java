package blogservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.activity.LoginActivity;
import jp.solvolin.blog_lite.activity.MyTopActivity;
import jp.solvolin.blog_lite.activity.SplashActivity;

/**
 * The start (not part of the test run): the app with the blog service stand-in, in Robolectric
 * as its host. It launches SplashActivity as the launcher does, signs in on LoginActivity as the
 * WebView and the user would (email: system property blogservice.email), and prints what
 * MyTopActivity then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BlogService service = BlogService.start();
		System.out.println("blog service stand-in on http://127.0.0.1:" + service.port() + "/");

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Main-looper time is advanced two seconds without a real wait; the intent the splash
		// started is then built into MyTopActivity by hand, since Robolectric only records started
		// activities and launches none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MyTopActivity myTop = Robolectric.buildActivity(MyTopActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();

		ShadowActivity.IntentForResult signIn = shadowOf(myTop).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn.intent).setup().get();
		WebView webView = login.findViewById(R.id.login_webview);
		String email = System.getProperty("blogservice.email", "hanako@example.jp");
		String callback = SignIn.redirectFor(shadowOf(webView).getLastLoadedUrl(), email);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("sign-in as " + email + ": " + ShadowToast.getTextOfLatestToast());
		if (!login.isFinishing()) {
			return;
		}
		// On a device the framework hands the sign-in result to MyTopActivity once LoginActivity
		// finishes; here it is delivered by hand.
		shadowOf(myTop).receiveResult(signIn.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		ListView blogList = myTop.findViewById(R.id.blog_list);
		for (long end = System.currentTimeMillis() + 15000; blogList.getAdapter() == null; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				System.out.println("no blog list: " + ShadowToast.getTextOfLatestToast());
				return;
			}
		}
		System.out.println("My top:");
		ListAdapter blogs = blogList.getAdapter();
		for (int i = 0; i < blogs.getCount(); i++) {
			View row = blogs.getView(i, null, blogList);
			System.out.println("  blog: " + text(row, R.id.blog_title) + "  " + text(row, R.id.blog_url));
		}
		for (int id : new int[] { R.id.blog_info1, R.id.blog_info2, R.id.blog_info3 }) {
			System.out.println("  news: " + text(myTop.getWindow().getDecorView(), id));
		}
		System.out.println("  notice: " + text(myTop.getWindow().getDecorView(), R.id.blog_emergency_info_text));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
