/*
 * Creates platform objects from the MobSDK context on each call, finds one by exact name, and
 * checks whether the host app is debuggable.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.sharesdk.alipay.share.Alipay;

import com.mob.MobSDK;

/** 新一代平台的入口，平台对象使用MobSDK的上下文创建 */
public class ShareSDK {

	/** 本库提供的所有平台 */
	public static Platform[] getPlatformList() {
		Context context = MobSDK.getContext();
		// A new Alipay is built on every call, so each lookup returns a fresh instance.
		return new Platform[] {new Alipay(context)};
	}

	/** 按名称取平台，名称区分大小写；找不到时返回null */
	public static Platform getPlatform(String name) {
		for (Platform platform : getPlatformList()) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}

	/** 宿主应用是否为可调试的构建 */
	public static boolean isDebug() {
		Context context = MobSDK.getContext();
		// A null context yields false instead of throwing.
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
