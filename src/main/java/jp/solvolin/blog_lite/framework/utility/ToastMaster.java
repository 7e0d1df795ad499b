/*
 * Holds a context, text and duration without showing anything. show() then builds the real Toast
 * on the main thread, running at once when already there and posting otherwise. It first cancels
 * the shared previous toast, so only the newest one stays on screen.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast that may be shown from any thread: show() puts it up on the main thread, and each new
 * toast replaces the one shown before it.
 */
public final class ToastMaster {

	/** The toast on screen now; only touched on the main thread. */
	private static Toast sToast = null;

	private final Context context;
	private final CharSequence text;
	private final int duration;

	private ToastMaster(Context context, CharSequence text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static ToastMaster makeText(Context context, CharSequence text, int duration) {
		return new ToastMaster(context, text, duration);
	}

	public void show() {
		Runnable showOnMain = new Runnable() {
			@Override
			public void run() {
				if (sToast != null) {
					sToast.cancel();
				}
				sToast = Toast.makeText(context, text, duration);
				sToast.show();
			}
		};
		// Comparing loopers tells whether the caller is on the main thread; running or posting
		// there keeps every access to sToast on that one thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showOnMain.run();
		} else {
			new Handler(Looper.getMainLooper()).post(showOnMain);
		}
	}
}
