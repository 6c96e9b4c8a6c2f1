package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics library's EasyTracker, which no registry serves here. It sends
 * nothing anywhere: it only logs which screen starts and stops, so the app's calls run.
 */
public class EasyTracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "stop " + activity.getClass().getSimpleName());
	}
}
