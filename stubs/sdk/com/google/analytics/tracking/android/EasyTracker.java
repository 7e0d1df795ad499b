package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics SDK's EasyTracker: it takes the screen start and stop calls and sends
 * nothing anywhere.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
