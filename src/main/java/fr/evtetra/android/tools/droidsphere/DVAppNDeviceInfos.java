/*
 * Reads the device model from Build and the app's version name and code from the PackageManager
 * entry for the context's own package. Both version getters share one lookup that gives null when
 * the package is not found.
 */
package fr.evtetra.android.tools.droidsphere;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DVAppNDeviceInfos {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Null when the installed package cannot be read.
	 */
	public static String getApplicationVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	/**
	 * -1 when the installed package cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static int getApplicationVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? -1 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Turning the not-found case into null lets each caller pick its own fallback value.
			return null;
		}
	}

}
