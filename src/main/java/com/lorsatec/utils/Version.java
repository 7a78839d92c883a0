/*
 * A stateless helper with one static lookup of an installed package's version text through the
 * PackageManager, asking for no extra info flags.
 */
package com.lorsatec.utils;

import android.content.pm.PackageManager;

public class Version {

	/**
	 * The versionName of the given installed package; throws NameNotFoundException when it is not
	 * installed.
	 */
	public static String getVersion(PackageManager pPackageManager, String pPackageName)
			throws PackageManager.NameNotFoundException {
		return pPackageManager.getPackageInfo(pPackageName, 0).versionName;
	}
}
