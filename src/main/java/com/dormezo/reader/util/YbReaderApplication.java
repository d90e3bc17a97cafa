/*
 * Holds update-check state in statics. localVersion is read from the package's versionCode at
 * startup; serverVersion and url keep their defaults until other code sets them.
 */
package com.dormezo.reader.util;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

/** The app: holds the update check's version numbers and the update file's url. */
public class YbReaderApplication extends Application {
	public static String url;
	public static int serverVersion;
	public static int localVersion;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
