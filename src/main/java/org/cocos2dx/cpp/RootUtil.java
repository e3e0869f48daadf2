package org.cocos2dx.cpp;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted.
 */
public class RootUtil {

	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
	};

	/**
	 * True when the build is signed with test keys or an su binary sits in one of the usual
	 * system folders.
	 */
	public static boolean isDeviceRooted() {
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
