/*
 * Stand-in for the cross-promotion service: no featured info is fetched and there is no quit
 * screen, so quitting goes straight to the custom quit handler.
 */
package com.game.featured;

import android.app.Activity;
import android.util.Log;

public class FeaturedHelper {
	private static final FeaturedHelper INSTANCE = new FeaturedHelper();

	private FeaturedQuitHandler quitHandler;

	public static FeaturedHelper getInstance() {
		return INSTANCE;
	}

	public void setCustomQuitHandler(FeaturedQuitHandler handler) {
		quitHandler = handler;
	}

	public void retrieveFeaturedInfo(Activity activity, int iconRes) {
		Log.i("Featured", "retrieveFeaturedInfo");
	}

	/* Called by the game's scripts when the player quits */
	public void quit() {
		if (quitHandler != null) {
			quitHandler.quit();
		}
	}
}
