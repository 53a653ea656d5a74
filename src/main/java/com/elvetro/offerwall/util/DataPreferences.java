/*
 * Keeps offer wall state in the private preferences file ow_elvetro: an integer data version, and
 * an accepted-ad string for each user id. init must run before any getter or setter, because they
 * all use the static prefsdata field; later init calls keep the first instance.
 */
package com.elvetro.offerwall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPreferences {
	private static final String KEY_OFFERWALL_ACCEPTAD = "offerwallacceptad_";
	private static final String KEY_OFFERWALL_DATAVERSION = "offerwalldataversion";
	private static final String FILENAME_OFFERWALL = "ow_elvetro";
	public static SharedPreferences prefsdata;
	
	public static void init(Context context){
		if(prefsdata==null){
			prefsdata = context.getSharedPreferences(FILENAME_OFFERWALL, Context.MODE_PRIVATE);
		}
	}
	public static int getOfferWallDataVersion(){
		return prefsdata.getInt(KEY_OFFERWALL_DATAVERSION, 0);
	}
	public static void setOfferWallDataVersion(int version){
		SharedPreferences.Editor editor = prefsdata.edit();
		editor.putInt(KEY_OFFERWALL_DATAVERSION, version);
		// commit writes synchronously, so the calling thread waits until the value is saved.
		editor.commit();
	}
	
	public static String getAcceptAd(String userid){
		// The key is the prefix plus the user id, so user 42 reads offerwallacceptad_42; the
		// result is null until it is set.
		return prefsdata.getString(KEY_OFFERWALL_ACCEPTAD+userid, null);
	}
	
	public static void setAcceptAd(String userid,String acceptList){
		SharedPreferences.Editor editor = prefsdata.edit();
		editor.putString(KEY_OFFERWALL_ACCEPTAD+userid, acceptList);
		editor.commit();
	}
}
