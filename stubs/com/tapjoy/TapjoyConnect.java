/*
 * Stand-in for the Tapjoy SDK: no Tapjoy service here, so there are no offers and nothing earns
 * points; the balance stays 0.
 */
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
	private static final String TAG = "Tapjoy";
	private static final TapjoyConnect INSTANCE = new TapjoyConnect();

	private int balance = 0;

	public static TapjoyConnect getTapjoyConnectInstance() {
		return INSTANCE;
	}

	public void appPause() {
		Log.i(TAG, "appPause");
	}

	public void showOffers() {
		Log.i(TAG, "showOffers: there are no offers here");
	}

	/**
	 * Answers at once, on the caller's thread, and never calls getUpdatePointsFailed; Tapjoy's SDK
	 * asks its server first, so its answer comes later and can fail.
	 */
	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", balance);
	}
}
