/*
 * Static int storage in a private SharedPreferences file named after the app's package; init must
 * run before getIntForKey or setIntForKey, since both use the shared prefs field it sets.
 */
package com.dh.hero;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int values kept in the app's SharedPreferences.
 */
public class PreferencesHelper {
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static int getIntForKey(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public static void setIntForKey(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
