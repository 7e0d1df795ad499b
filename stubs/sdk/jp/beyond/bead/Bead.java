package jp.beyond.bead;

import android.app.Activity;

/**
 * Stand-in for the Bead ad SDK: it takes the calls the app makes, and fetches and shows no ad.
 */
public class Bead {

	public enum ContentsOrientation {
		Auto
	}

	private Bead() {
	}

	public static void setSid(String sid) {
	}

	public static void setContentsOrientation(ContentsOrientation orientation) {
	}

	public static void requestAd(Activity activity) {
	}

	public static void showAd(Activity activity) {
	}

	public static void endAd() {
	}
}
