/*
 * Stand-in for the video ad library: what VideoAdManager knows of a network.
 */
package com.game.videoad;

import android.app.Activity;

public interface VideoAdNetwork {
	void connect(Activity activity, String appId, String secretKey);
}
