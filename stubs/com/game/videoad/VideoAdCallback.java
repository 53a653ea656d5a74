/*
 * Stand-in for the video ad library's callback.
 */
package com.game.videoad;

public interface VideoAdCallback {
	void watchComplete(int statusCode);

	void adLoaded();
}
