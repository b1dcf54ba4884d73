package com.mob.commons;

public class SHARESDK implements MobProduct {
	public static final String SDK_TAG = "SHARESDK";

	public static final String SDK_VERSION_NAME = "3.0.0";
	public static final int SDK_VERSION_INT = 73;
	public static final int SERVER_VERSION_INT = 60000;
	
	public int getSdkver() {
		// 60073 is SERVER_VERSION_INT 60000 plus SDK_VERSION_INT 73; update together.
		return 60073;
	}
	
	public String getProductTag() {
		return "SHARESDK";
	}
	
}
