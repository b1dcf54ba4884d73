package cn.sharesdk.framework;

import android.content.Context;

/** AbstractWeibo's name for the platform db */
public class WeiboDb extends PlatformDb {
	public WeiboDb(Context context, String name, int version) {
		super(context, name, version);
	}
}
