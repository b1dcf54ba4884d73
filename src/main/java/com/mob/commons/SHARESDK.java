/*
 * Reports a fixed product tag and a combined version number through the MobProduct interface.
 */
package com.mob.commons;

import cn.sharesdk.framework.ShareSDK;

public class SHARESDK implements MobProduct {

	public static final String SDK_TAG = "SHARESDK";
	public static final int SDK_VERSION_INT = 76;
	public static final String SDK_VERSION_NAME = "3.1.0";
	public static final int SERVER_VERSION_INT = 60000;
	
	public String getProductTag() {
		ShareSDK.isDebug();
		return SDK_TAG;
	}

	public int getSdkver() {
		// Adds the server base to the SDK build, so 60000 + 76 gives 60076.
		return SERVER_VERSION_INT + SDK_VERSION_INT;
	}

}
