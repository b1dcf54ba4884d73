/*
 * Provides loggers tagged "SHARESDK". The private constructor attaches a log collector that
 * reports the same tag and a fixed SDK version. createLogger returns a new instance each call,
 * while getSharedLogger obtains NLog's global logger for that tag.
 */
package cn.sharesdk.framework.utils;

import com.mob.commons.logcollector.LogsCollector;
import com.mob.tools.log.NLog;

/**
 * ShareSDK日志记录器。其功能与NLog类似，但其sdkTag固定为“SHARESDK”
 */
public class ShareSdkLog extends NLog {
	private ShareSdkLog() {
		super();
		// The collector's tag repeats the one getSDKTag returns, so a change to one string should
		// be made in both.
		super.setCollector("SHARESDK", new LogsCollector() {
			protected int getSDKVersion() {
				// Same 60076 as SHARESDK.getSdkver(); change both together.
				return 60076;
			}

			protected String getSDKTag() {
				return "SHARESDK";
			}
		});
	}

	protected String getSDKTag() {
		return "SHARESDK";
	}

	/** 创建一个新的ShareSDK日志记录器 */
	public static NLog createLogger() {
		return new ShareSdkLog();
	}


	/** 获取一个ShareSDK的全局的日志记录器 */
	public static NLog getSharedLogger() {
		return getInstanceForSDK("SHARESDK", true);
	}
}
