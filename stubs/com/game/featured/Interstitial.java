/*
 * Stand-in for the interstitial ad service: no ad shows; each call logs.
 */
package com.game.featured;

import android.app.Activity;
import android.util.Log;

public class Interstitial {
	private static final String TAG = "Interstitial";

	public static void init(Activity activity, String id) {
		Log.i(TAG, "init " + id);
	}

	public static void addAd(String network, String appId) {
		Log.i(TAG, "addAd " + network + " " + appId);
	}
}
