package com.elvetro.layout;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The activity and the scale from design units to pixels: a design screen of 800 by 480 fitted
 * to the display.
 */
public class Screen {
	public static final int DESIGN_W = 800;
	public static final int DESIGN_H = 480;

	private Activity _activity;
	private float _scale = 1;

	public static Screen getInstance() {
		return ScreenHolder.INSTANCE;
	}

	public void init(Activity activity) {
		_activity = activity;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The smaller ratio keeps the whole design on screen: 1280 by 720 gives min(1.6, 1.5) =
		// 1.5, so 800 units span 1200 pixels.
		_scale = Math.min((float) dm.widthPixels / DESIGN_W, (float) dm.heightPixels / DESIGN_H);
	}

	public Activity getActivity() {
		return _activity;
	}

	/* Design units to pixels */
	public int toPixel(int units) {
		return Math.round(units * _scale);
	}

	private static class ScreenHolder {
		public static final Screen INSTANCE = new Screen();
	}
}
