/*
 * Decides whether the game should refuse to run, by combining the SIM subscriber ID from the
 * telephony service with the default JVM locale.
 */
package com.dh.hero;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class BanHelper {
	
	private static String getImsi(Activity activity){
		
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		// A null subscriber ID becomes an empty string, so the startsWith check in isBanned
		// returns false instead of throwing.
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
		  
	}

	public static boolean isBanned(Activity activity) {
		String imsi = getImsi(activity);
		boolean isChina = Locale.getDefault().equals(Locale.CHINA);
		
		Log.d("ban", "imsi = " + imsi + ",is zh_CN = " + isChina);
		
		// banned when the SIM is from a Chinese carrier (MCC 460) and the locale is zh_CN
		return imsi.startsWith("460") && isChina;
	}
}
