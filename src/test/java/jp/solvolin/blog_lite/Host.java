/*
 * Steps shared by the Robolectric tests. service() resets the blog service to its seed data, and
 * signIn hands a sign-in redirect to LoginActivity's WebView client. waitFor pumps the main looper
 * while background work finishes, and drafts and assertToast read back what the app stored or
 * showed. Tests call service() first, so each starts from the same data.
 */
package jp.solvolin.blog_lite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import blogservice.BlogService;
import blogservice.SignIn;
import jp.solvolin.blog.Draft;
import jp.solvolin.blog_lite.activity.DraftListActivity;
import jp.solvolin.blog_lite.activity.LoginActivity;
import jp.solvolin.blog_lite.configure.APIUrl;

/** What the tests do as the device and the user: wait, sign in, and read toasts. */
public final class Host {

	public static final String HANAKO = "hanako@example.jp";
	public static final String TARO = "taro@example.jp";

	private Host() {
	}

	/** The blog service in its seeded state, with the app's host routed to it. */
	public static BlogService service() {
		BlogService service = BlogService.start();
		service.reset();
		return service;
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives the condition up to 15 seconds and checks it every 10 ms after draining the main
		// looper, so callbacks posted by background tasks run between checks.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Reaching this line fails the test through JUnit's AssertionError.
		fail("condition not met in time");
	}

	/** Signs in on LoginActivity, as the sign-in page's callback reaches its WebView client. */
	public static LoginActivity signIn(String email, int slot, boolean setCurrent) throws Exception {
		// slot is the account index; setCurrent is passed as set_current_account, which
		// AccountManageTest shows decides whether the account becomes current.
		Intent intent = new Intent().putExtra("account_index", slot).putExtra("set_current_account", setCurrent);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		callback(login, SignIn.redirectFor(APIUrl.LOGIN, email));
		return login;
	}

	/** Hands the URL to the sign-in WebView's client, as the WebView does on a redirect; true if the client took it. */
	public static boolean callback(LoginActivity login, String url) {
		WebView webView = login.findViewById(R.id.login_webview);
		boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		// Draining the looper lets work the client posted finish before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	/** The drafts DraftListActivity lists for the blog, newest first; the screen is then closed. */
	public static List<Draft> drafts(String blogId) {
		ActivityController<DraftListActivity> screen = Robolectric.buildActivity(DraftListActivity.class,
				new Intent().putExtra("current_blog_id", blogId)).setup();
		// Reads the list the screen filled while starting, then runs the rest of its lifecycle so
		// it does not stay open for the rest of the test.
		List<Draft> drafts = screen.get().draftList;
		screen.pause().stop().destroy();
		return drafts;
	}

	/** Waits for the toast with the text to be the latest one shown. */
	public static void assertToast(Activity activity, int stringId) {
		waitFor(() -> activity.getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
	}
}
