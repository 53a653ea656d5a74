/*
 * Builds views sized in design units, which are turned into pixels through the Screen singleton's
 * scale, and creates each view on Screen's activity, so Screen.init must run before any call here.
 * Each factory gives its view RelativeLayout.LayoutParams. Those params extend MarginLayoutParams,
 * which is what setLeftTopMargin casts to.
 */
package com.elvetro.layout;

import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * Views for the Screen's activity; sizes, text sizes and margins are in design units.
 */
public class LayoutUtil {

	public static RelativeLayout createRelativeLayout(int w, int h) {
		RelativeLayout layout = new RelativeLayout(activity());
		layout.setLayoutParams(new LayoutParams(px(w), px(h)));
		return layout;
	}

	/* res -1: no image */
	public static ImageView createImageView(int w, int h, int res) {
		ImageView view = new ImageView(activity());
		view.setLayoutParams(new LayoutParams(px(w), px(h)));
		if (res != -1) {
			view.setImageResource(res);
		}
		return view;
	}

	public static ImageView createClickableImageView(int w, int h, int resNormal, int resPressed) {
		// Passing -1 sets no plain image, so the selector set below is the view's only drawable.
		ImageView view = createImageView(w, h, -1);
		view.setImageDrawable(createButtonSelector(resNormal, resPressed));
		view.setClickable(true);
		return view;
	}

	public static StateListDrawable createButtonSelector(int resNormal, int resPressed) {
		StateListDrawable selector = new StateListDrawable();
		// The pressed state is added first because a StateListDrawable picks the first state set
		// that matches, and the empty set added next matches every state; added first, it would
		// hide the pressed image.
		selector.addState(new int[] { android.R.attr.state_pressed },
				activity().getResources().getDrawable(resPressed));
		selector.addState(new int[] {}, activity().getResources().getDrawable(resNormal));
		return selector;
	}

	public static TextView createTextView(int textSize, int color) {
		TextView view = new TextView(activity());
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The unit is pixels because px has already applied the scale; the plain
		// setTextSize(float) uses sp, which would scale the size again by the font density.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(textSize));
		view.setTextColor(color);
		return view;
	}

	public static void setLeftTopMargin(View view, int left, int top) {
		// The cast needs params that extend MarginLayoutParams, as those set by this class's
		// factories do; a view holding plain ViewGroup.LayoutParams throws ClassCastException
		// here.
		MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
		// Right and bottom margins are reset to 0.
		params.setMargins(px(left), px(top), 0, 0);
		view.setLayoutParams(params);
	}

	private static android.app.Activity activity() {
		return Screen.getInstance().getActivity();
	}

	private static int px(int units) {
		// For example, on a 1280 by 720 display the scale is min(1280/800, 720/480) = min(1.6,
		// 1.5) = 1.5, so 100 units become 150 pixels.
		return Screen.getInstance().toPixel(units);
	}
}
