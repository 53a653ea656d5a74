/*
 * Stand-in for the video ad library's Tapjoy network: connected once it is added.
 */
package com.game.videoad;

import android.app.Activity;
import android.util.Log;

public class TapjoyHelper implements VideoAdNetwork {
	private static final TapjoyHelper INSTANCE = new TapjoyHelper();

	private boolean connected;

	public static TapjoyHelper getInstance() {
		return INSTANCE;
	}

	@Override
	public void connect(Activity activity, String appId, String secretKey) {
		connected = true;
		Log.i("VideoAd", "Tapjoy connected " + appId);
	}

	public void setEvent(String name, String value) {
		Log.i("VideoAd", "Tapjoy event " + name + "=" + value);
	}

	public boolean isConnected() {
		return connected;
	}
}
