/*
 * Stand-in for the banner ad service: no ad shows; each call logs.
 */
package com.game.admob;

import android.app.Activity;
import android.util.Log;

public class AdBannerHelper {
	private static final String TAG = "AdBanner";

	public static void init(Activity activity, String unitId) {
		Log.i(TAG, "init " + unitId);
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
}
