/*
 * Asks the PackageManager about apps on the device. isInstalled tests one package name by whether
 * looking it up throws NameNotFoundException. getInstalledAppList gathers the package names of
 * installed packages, skipping those flagged as system apps.
 */
package com.elvetro.offerwall.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup throws matters; the returned info is discarded.
			context.getPackageManager()
					.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static List<String> getInstalledAppList(Context context) {
		List<String> installedAppList = new ArrayList<String>();
		// Flags 0 asks only for basic package info, and each entry is filtered in the loop below.
		List<PackageInfo> packageList = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packageList.size(); i++) {
			PackageInfo packageInfo = packageList.get(i);
			if (isSystemPackage(packageInfo)) {
				continue;
			}
			installedAppList.add(packageInfo.packageName);// app包名
		}
		return installedAppList;
	}

	private static boolean isSystemPackage(PackageInfo pkgInfo) {
		// Apps bundled with the system image are left out of the list.
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
	}

}
