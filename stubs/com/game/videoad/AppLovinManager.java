/*
 * Stand-in for the video ad library's AppLovin network.
 */
package com.game.videoad;

import android.app.Activity;
import android.util.Log;

public class AppLovinManager implements VideoAdNetwork {
	private static final AppLovinManager INSTANCE = new AppLovinManager();

	public static AppLovinManager getInstance() {
		return INSTANCE;
	}

	@Override
	public void connect(Activity activity, String appId, String secretKey) {
		Log.i("VideoAd", "AppLovin connected " + appId);
	}
}
