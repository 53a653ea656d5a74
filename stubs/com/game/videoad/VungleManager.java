/*
 * Stand-in for the video ad library's Vungle network.
 */
package com.game.videoad;

import android.app.Activity;
import android.util.Log;

public class VungleManager implements VideoAdNetwork {
	private static final VungleManager INSTANCE = new VungleManager();

	public static VungleManager getInstance() {
		return INSTANCE;
	}

	@Override
	public void connect(Activity activity, String appId, String secretKey) {
		Log.i("VideoAd", "Vungle connected " + appId);
	}
}
