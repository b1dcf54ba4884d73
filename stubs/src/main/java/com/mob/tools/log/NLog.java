// Stand-in for the maker's logger (tools library, served by no registry): one logger per SDK tag,
// writing to android.util.Log under that tag.
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

import java.util.HashMap;

public class NLog {
	private static final HashMap<String, NLog> loggers = new HashMap<String, NLog>();
	private String sdkTag;
	private LogsCollector collector;

	protected NLog() {
	}

	/** Registers this logger as the one for the tag. */
	public void setCollector(String tag, LogsCollector collector) {
		this.sdkTag = tag;
		this.collector = collector;
		synchronized (loggers) {
			loggers.put(tag, this);
		}
	}

	public static NLog getInstanceForSDK(String tag, boolean create) {
		synchronized (loggers) {
			NLog log = loggers.get(tag);
			if (log == null && create) {
				log = new NLog();
				log.sdkTag = tag;
				loggers.put(tag, log);
			}
			return log;
		}
	}

	protected String getSDKTag() {
		return sdkTag;
	}

	public void d(String msg) {
		Log.d(getSDKTag(), msg);
	}

	public void d(Throwable t) {
		Log.d(getSDKTag(), "", t);
	}

	public void w(Throwable t) {
		Log.w(getSDKTag(), t);
	}

	public void e(String msg) {
		Log.e(getSDKTag(), msg);
	}
}
