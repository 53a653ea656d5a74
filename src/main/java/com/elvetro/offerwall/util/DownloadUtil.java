/*
 * Opens the store page for a package by sending an ACTION_VIEW intent with a market URI.
 */
package com.elvetro.offerwall.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DownloadUtil{
	
	public static void Download(Activity activity,String packageName,String referrer) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUri(packageName,referrer)));
		activity.startActivity(intent);	
	}
	
    private static String getMarketUri(String packageName,String referrer) {
        // referrer is appended verbatim, so it must carry its own query separator.
        return "market://details?id="+packageName+referrer;
    }
}
