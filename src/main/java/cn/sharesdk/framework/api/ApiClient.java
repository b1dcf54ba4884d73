/*
 * Client for the statistics server, one per application context. It reports activation, events,
 * user info and share counts, and shortens links. Reports are built on the caller's thread and
 * sent on a new thread, where failures are only logged. Each report type is dropped while its
 * switch in enabled is off; reportActive and updateStatItem set those switches. Link shortening is
 * synchronous and falls back to the original URL on any failure.
 */
package cn.sharesdk.framework.api;

import android.content.Context;
import android.os.Build;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.JsonConverter;
import cn.sharesdk.framework.WeiboLoader;
import cn.sharesdk.framework.http.HttpHelper;
import cn.sharesdk.framework.http.KeyValuePair;
import cn.sharesdk.framework.utils.ShareSdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 统计服务器的客户端，每个应用一个实例。服务器地址来自ShareSDKDevInfor.xml中ShareSDK节点的
 * StatisticsServer；上报在调用者以外的线程上发送，并受各自统计类型的开关控制。
 */
public class ApiClient {
	/**
	 * Weak keys drop a client once its context is no longer referenced elsewhere.
	 */
	private static final WeakHashMap<Context, ApiClient> clients = new WeakHashMap<Context, ApiClient>();
	private static final WeiboLoader loader = new WeiboLoader();
	private static final Pattern LINK = Pattern.compile("https?://\\S+");

	private final Context context;
	private String appKey;
	/**
	 * Null until setAppInfo is called, and sent as such with every request.
	 */
	private String appVersion;
	/** 设备、用户和分享内容统计的开关 */
	private final boolean[] enabled = {true, true, true};

	private ApiClient(Context context) {
		this.context = context;
		// Read once here; setAppInfo can later replace it.
		appKey = loader.getDevInfo(context, "ShareSDK", "AppKey");
	}

	public static ApiClient getInstance(Context context) {
		// Using the application context makes an Activity and its application share one client and
		// keeps no Activity alive.
		if (context.getApplicationContext() != null) {
			context = context.getApplicationContext();
		}
		// Lookup and creation happen under one lock, so concurrent first calls still make one
		// client.
		synchronized (clients) {
			ApiClient client = clients.get(context);
			if (client == null) {
				client = new ApiClient(context);
				clients.put(context, client);
			}
			return client;
		}
	}

	public void setAppInfo(String appKey, String appVersion) {
		this.appKey = appKey;
		this.appVersion = appVersion;
	}

	/** 上报激活，并按参数设置三项统计的开关 */
	public void reportActive(boolean device, boolean user, boolean content, boolean firstStart) {
		// The switches are set before posting, so calling reportActive with device false drops
		// this activation report too.
		enabled[0] = device;
		enabled[1] = user;
		enabled[2] = content;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("pkg", context.getPackageName());
		data.put("os", Build.VERSION.SDK_INT);
		data.put("first", firstStart);
		// Sent under the device switch.
		post(AbstractWeibo.STATISTICS_TYPE_DEVICE, "/active", data);
	}

	public void updateStatItem(int type, boolean enable) {
		// Types outside the device-to-content range are ignored; within it the type is a one-based
		// index into enabled.
		if (type >= AbstractWeibo.STATISTICS_TYPE_DEVICE && type <= AbstractWeibo.STATISTICS_TYPE_CONTENT) {
			enabled[type - 1] = enable;
		}
	}

	public void logEvent(HashMap<String, Object> event) {
		// Type 0 is never gated, so events are sent whatever the switches say.
		post(0, "/event", event);
	}

	public void uploadUserInfo(HashMap user) {
		post(AbstractWeibo.STATISTICS_TYPE_USER, "/user", user);
	}

	public void reportShareTimes(HashMap share) {
		post(AbstractWeibo.STATISTICS_TYPE_CONTENT, "/share", share);
	}

	/** 换取链接的短链；失败时返回原链接 */
	public String buildUrl(HashMap params, String url, int platformId, String user) {
		try {
			ArrayList<KeyValuePair> values = baseValues();
			values.add(new KeyValuePair("url", url));
			values.add(new KeyValuePair("plat", String.valueOf(platformId)));
			if (user != null) {
				values.add(new KeyValuePair("userid", user));
			}
			if (params != null) {
				values.add(new KeyValuePair("params", new JsonConverter().toJson(params)));
			}
			// Blocks on the network, so callers must be off the main thread.
			String shortUrl = HttpHelper.httpPost(getServer() + "/short", values, null);
			// A blank or null answer counts as failure and falls through to the original URL.
			if (shortUrl != null && shortUrl.trim().length() > 0) {
				return shortUrl.trim();
			}
		} catch (Throwable t) {
			ShareSdkLog.getSharedLogger().w(t);
		}
		return url;
	}

	/** 把文本中的每个http(s)链接换成短链 */
	public String shortenLinks(String text, int platformId, String user) {
		if (text == null) {
			return null;
		}
		Matcher m = LINK.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement stops a $ or backslash in the short URL from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(buildUrl(null, m.group(), platformId, user)));
		}
		// Copies the text after the last link; text without links comes back unchanged.
		m.appendTail(sb);
		return sb.toString();
	}

	/** 缩短分享参数文本中的链接 */
	public boolean prepareContent(Object req, int platformId, String user) {
		if (!(req instanceof AbstractWeibo.ShareParams)) {
			return false;
		}
		AbstractWeibo.ShareParams sp = (AbstractWeibo.ShareParams) req;
		// Changes the caller's ShareParams in place and only touches its text.
		sp.text = shortenLinks(sp.text, platformId, user);
		return true;
	}

	private String getServer() {
		return loader.getDevInfo(context, "ShareSDK", "StatisticsServer");
	}

	private ArrayList<KeyValuePair> baseValues() {
		ArrayList<KeyValuePair> values = new ArrayList<KeyValuePair>();
		values.add(new KeyValuePair("appkey", appKey));
		values.add(new KeyValuePair("appver", appVersion));
		return values;
	}

	/** type 0 is not gated */
	private void post(int type, final String path, HashMap data) {
		// Type 0 skips the switch check; any other type indexes enabled at type minus one.
		if (type > 0 && !enabled[type - 1]) {
			return;
		}
		final ArrayList<KeyValuePair> values = baseValues();
		// The data is serialized to JSON now, so later changes to the map by the caller do not
		// affect what is sent.
		values.add(new KeyValuePair("m", new JsonConverter().toJson(data)));
		final String server = getServer();
		// One short-lived thread per report; a failed send is logged and not retried.
		new Thread() {
			public void run() {
				try {
					HttpHelper.httpPost(server + path, values, null);
				} catch (Throwable t) {
					ShareSdkLog.getSharedLogger().w(t);
				}
			}
		}.start();
	}
}
