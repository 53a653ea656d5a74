package com.elvetro.offerwall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the image file at path; null when it cannot be decoded.
	 */
	public static Bitmap getBitmapFromPath(String path) {
		// Decodes at full size with no sampling, so the whole image is held in memory.
		return BitmapFactory.decodeFile(path);
	}
}
