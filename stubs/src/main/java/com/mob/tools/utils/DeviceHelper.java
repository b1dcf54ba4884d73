// Stand-in for the maker's device helper (tools library, served by no registry): reads the app's
// package from the PackageManager and the OS version from Build.
package com.mob.tools.utils;

import android.content.Context;
import android.os.Build;

public class DeviceHelper {
	private static DeviceHelper instance;
	private final Context context;

	private DeviceHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DeviceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceHelper(context);
		}
		return instance;
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Throwable t) {
			return null;
		}
	}

	public int getOSVersionInt() {
		return Build.VERSION.SDK_INT;
	}
}
