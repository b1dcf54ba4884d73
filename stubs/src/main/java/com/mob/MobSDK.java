// Stand-in for the maker's MobSDK entry point (its tools library is served by no registry):
// keeps the application context that the library's classes read.
package com.mob;

import android.content.Context;

public class MobSDK {
	private static Context context;

	public static void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
	}

	public static Context getContext() {
		return context;
	}
}
