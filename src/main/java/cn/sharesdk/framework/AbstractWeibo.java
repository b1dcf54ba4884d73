/*
 * Base class for each microblog platform: static methods create a shared registry and app key
 * once, hand out platform instances, and send usage reports through ApiClient. Each instance reads
 * its Id and SortId from the registry when it is built and keeps account data in a WeiboDb. Public
 * calls such as share or followFriend start a background thread that runs checkAction, and then,
 * on a second thread, the matching abstract do method. Results come back through a wrapped
 * WeiboActionListener that forwards each callback to the client listener and then reports share
 * results, share errors and user info. initSDK must run before any instance is built or listed,
 * because the registry is created only there.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.framework.api.ApiClient;
import cn.sharesdk.framework.res.R;

import java.io.File;
import java.util.HashMap;

/**
 * <strong>功能说明：</strong><br>
 * 微博基类<br><br>
 * <strong>注意事项：</strong><br>
 * 一个微博的名字作为这个微博的唯一标识
 */
public abstract class AbstractWeibo {
	/**
	 * Share content types. In this class only SHARE_TEXT is read, as the default "type" in
	 * reportShareResult.
	 */
	public static final int SHARE_TEXT			    = 1;
	public static final int SHARE_IMAGE			    = 2;
	public static final int SHARE_IMAGE_TEXT	    = 3;
	public static final int SHARE_WEBPAGE		    = 4;
    public static final int SHARE_MUSIC             = 5;
    public static final int SHARE_VIDEO             = 6;
    public static final int SHARE_APPS              = 7;
	
	/**
	 * Statistics items accepted as the type argument of statisticsSetting.
	 */
	public static final int STATISTICS_TYPE_DEVICE	= 1;
	public static final int STATISTICS_TYPE_USER	= 2;
	public static final int STATISTICS_TYPE_CONTENT	= 3;
	
	/** 正在获取授权（异步操作） */
	public static final int ACTION_AUTHORIZING 		= 1;
	/** 正在获取好友列表（异步操作） */
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	/** 正在发私信（异步操作） */
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;	
	/** 正在关注某个用户（异步操作） */
	public static final int ACTION_FOLLOWING_USER = 6;
	/** 正在读取微博时间线（异步操作） */
	public static final int ACTION_TIMELINE = 7;
	/** 正在获取用户信息（异步操作） */
	public static final int ACTION_USER_INFOR = 8;
	/** 正在分享（异步操作） */
	public static final int ACTION_SHARE = 9;
	
	/**
	 * Shared by every instance and created only by the first initSDK call; the constructor,
	 * loadConfig, getMetadata and the list methods all read it.
	 */
	private static WeiboLoader registry;
	
	/**
	 * Parsed from the "Id" config entry by loadConfig; stays 0 if that entry is missing or not
	 * numeric.
	 */
	protected int weiboId;
	protected Context context;
	protected WeiboDb db;

	/**
	 * Parsed from the "SortId" config entry; a parse failure leaves the previous value, 0 at
	 * first.
	 */
	private int sortId;
	protected WeiboActionListener listener;
	/**
	 * Static, so one key serves every platform and every report sent from this class.
	 */
	private static String appKey;
    /**
     * One-way switch set by stopShortLinkTransportation; nothing here clears it.
     */
    private static boolean shortLinkStopped;
    
    /**
     * 初始化SDK，等价于initSDK(context, true, true, true)
     * 
     * @param context 调用本方法的Activity或Application
     */
	public static void initSDK(Context context) {
    	initSDK(context, true, true, true);
    }
    
    /**
     * 使用指定的appKey初始化SDK，等价于先设置appKey再调用initSDK(context, true, true, true)
     * 
     * @param context 调用本方法的Activity或Application
     * @param appKey 注册后得到的应用的Key
     */
    public static void initSDK(Context context, String appKey) {
    	AbstractWeibo.appKey = appKey;
    	initSDK(context, true, true, true);
    }
    
    /**
     * 初始化SDK，仅在第一次调用时生效
     * 
     * @param context 调用本方法的Activity或Application
     * @param enableDeviceStatistics 是否启用设备统计
     * @param enableUserStatistics 是否启用用户统计
     * @param enableContentStatistics 是否启用分享内容统计
     */
    public static void initSDK(Context context, boolean enableDeviceStatistics, boolean enableUserStatistics, boolean enableContentStatistics) {
    	// Only the first call does any work, so the statistics flags of later calls are ignored.
    	if (registry == null) {
    		registry = new WeiboLoader();
    		
    		// A key passed through initSDK(context, appKey) wins over the "AppKey" read from
    		// config; without one, the config value is used.
    		String givenKey = appKey;
    		AbstractWeibo.appKey = registry.getDevInfo(context, "ShareSDK", "AppKey");
    		if (givenKey != null) {
    			AbstractWeibo.appKey = givenKey;
    		}

        	// 上报统计
            ApiClient api = ApiClient.getInstance(context);
            // Every ApiClient call in this class first sets the current appKey and a fixed version
            // string.
            api.setAppInfo(AbstractWeibo.appKey,"1.1.4");
            api.reportActive(enableDeviceStatistics, enableUserStatistics, enableContentStatistics, true);
    	}
    }
    
    /**
     * 恢复SDK，重新上报激活信息
     * 
     * @param context 上下文
     */
    public static void resumeSDK(Context context) {
    	ApiClient api = ApiClient.getInstance(context);
        api.setAppInfo(appKey,"1.1.4");
        // Passes all three statistics flags as true and the last argument as false, where initSDK
        // passes true.
        api.reportActive(true, true, true, false);
    }
    
    /**
     * 设置某项统计是否启用
     * 
     * 统计方式		含义	备注
     * STATISTICS_TYPE_DEVICE	设备采样统计	
     * STATISTICS_TYPE_USER		用户采样统计
     * STATISTICS_TYPE_CONTENT	分享内容统计	
     * 
     * @param context 上下文
     * @param type 统计采样的类型，可选值为STATISTICS_TYPE_DEVICE，STATISTICS_TYPE_USER和STATISTICS_TYPE_CONTENT
     * @param enable 是否启用该项统计
     */
    public static void statisticsSetting(Context context, int type, boolean enable) {
    	ApiClient api = ApiClient.getInstance(context);
        api.setAppInfo(appKey,"1.1.4");
        api.updateStatItem(type, enable);
    }
	
	/** 获取系统中所有微博客户端支持的微博列表 */
	public static AbstractWeibo[] getWeiboList(Context context) {
		// Requires initSDK to have run, because registry is null until then.
		return registry.getWeibos(context);
	}
	
	public static AbstractWeibo[] creatWeiboList(Context context) {
		return registry.loadWeibos(context);
	}
	
	public static String actionToString(int action) {
		// Codes 3 and 4 have no action constant here, so they map to "UNKNOWN".
		switch (action) {
			case ACTION_AUTHORIZING:
				return "ACTION_AUTHORIZING";
			case ACTION_GETTING_FRIEND_LIST:
				return "ACTION_GETTING_FRIEND_LIST";
			case ACTION_SENDING_DIRECT_MESSAGE:
				return "ACTION_SENDING_DIRECT_MESSAGE";
			case ACTION_FOLLOWING_USER:
				return "ACTION_FOLLOWING_USER";
			case ACTION_TIMELINE:
				return "ACTION_TIMELINE";
			case ACTION_USER_INFOR:
				return "ACTION_USER_INFOR";
			case ACTION_SHARE:
				return "ACTION_SHARE";
			default:
				return "UNKNOWN";
		}
	}
	
	/**
	 * 获取具体的微博客户端的实现类
	 * 
	 * @param context 上下文
	 * @param name 客户端的唯一标识
	 * @return 这个微博的具体实现 
	 */
	public static AbstractWeibo getWeibo(Context context, String name) {
		// Returns null for a null name, a null list, or no match. When several platforms share a
		// name, the first one in list order is returned.
		if (name == null) {
			return null;
		}
		
		AbstractWeibo[] weibos = getWeiboList(context);
		if (weibos == null) {
			return null;
		}
		
		for (AbstractWeibo weibo : weibos) {
			if (name.equals(weibo.getName())) {
				return weibo;
			}
		}
		
		return null;
	}
    
    /**
     * 关闭短链。关闭后SDK将不再对链接进行缩短操作
     */
    public static void stopShortLinkTransportation() {
    	shortLinkStopped = true;
    }
    
	/**
	 * getName and getVersion run inside the constructor, before subclass field initializers, so
	 * overrides must not depend on subclass fields.
	 */
	public AbstractWeibo(Context context) {
		this.context = context;
		String name = getName();
		db = new WeiboDb(context, name, getVersion());
		loadConfig(name);
	}
	
	private void loadConfig(String name) {
		String key = "Id";
		// Integer.parseInt throws on a null or non-numeric value; the catch keeps the old weiboId.
		String id = registry.getDevInfo(context, name, key);
		try {
			this.weiboId = Integer.parseInt(id);
		} catch(Throwable t) {
			System.err.println("Failed to parse Id, this will cause method getId() always returens 0");
		}
		
		key = "SortId";
		String sortId = registry.getDevInfo(context, name, key);
		try {
			this.sortId = Integer.parseInt(sortId);
		} catch(Throwable t) {
			System.err.println("Failed to parse SortId, this won't cause any problem, don't worry");
		}
		
		// Runs after both Id and SortId are parsed, and again after every setWeiboParam call.
		onConfigLoaded();
	}
	
	/** Config 初始化完成 */
	protected abstract void onConfigLoaded();
	
	/**
	 * 设置平台参数，设置后重新加载配置
	 */
	public void setWeiboParam(String key, String value) {
		try {
			String name = this.getName();
			// The value is written first and the config reloaded after, so the new Id or SortId
			// and onConfigLoaded take effect at once.
			registry.setDevInfo(this.getContext(), name, key, value);
			loadConfig(name);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Reads a config entry stored under this platform's name.
	 */
	protected final String getMetadata(String key) {
		return registry.getDevInfo(context, getName(), key);
	}
	
	public Context getContext() {
		return context;
	}
	
	public abstract String getName();
	
	public abstract int getVersion();
	
	public int getId() {
		return weiboId;
	}
	
	public abstract int getPlatformId();
	
	/** 设置微博操作的监听器 */
	public void setWeiboActionListener(final WeiboActionListener listener) {
		// A null listener clears the current one; share and other actions then run without
		// callbacks.
		if (listener == null) {
			this.listener = null;
			return;
		}
		
		// Each callback reaches the client listener first and only then triggers reporting, so an
		// exception thrown by the client skips the report.
		this.listener = new WeiboActionListener() {
			public final void onCancel(AbstractWeibo weibo, int action) {
				listener.onCancel(weibo, action);
			}
			
			public final void onError(AbstractWeibo weibo, int action, Throwable throwable) {
				listener.onError(weibo, action, throwable);
				
				switch (action) {
					// 分享微博产生错误 
					case ACTION_SHARE: {
				        HashMap<String, Object> platMap = new HashMap<String, Object>();
						// Share errors are logged as event 1003, with the localized platform name
						// under "params" and the platform id plus any user id under "userkey".
						platMap.put("eventid", 1003);
						
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(R.getString(weibo.getContext(), "platform"), R.getString(weibo.getContext(), weibo.getName().toLowerCase()));
						platMap.put("params", new JsonConverter().toJson(params));
						
						params.clear();
						params.put("plat", weibo.getPlatformId());
						String user = String.valueOf(db.getWeiboId());
						// The string "null" is excluded so that a missing account id is not
						// reported as a user id.
						if (user != null && user.length() > 0 && !"null".equals(user)) {
							params.put("userid", user);
						}
						platMap.put("userkey", new JsonConverter().toJson(params));
			        	ApiClient api = ApiClient.getInstance(context);
				        api.setAppInfo(appKey,"1.1.4");
						api.logEvent(platMap);
						break;
					}
					// 其余的所有情况， 错误回调无效 
					default: {
						// Errors from any action other than sharing are not reported.
						onUnknownEvent();
						break;
					}
				}
			}
			
			public final void onComplete(AbstractWeibo weibo, int action, HashMap res) {
				listener.onComplete(weibo, action, res);
				
				// Successful shares and user-info results are reported. Every other completed
				// action falls to the empty onUnknownEvent.
				switch (action) {
			        // 分享微博 
				    case ACTION_SHARE: {
				    	// 分享成功，上报统计信息
				    	reportShareResult(weibo, res);
				    	break;
				    }
					// 获取用户信息 
					case ACTION_USER_INFOR: {
				    	// 获取用户信息成功，上报统计信息
						reportAuthResult(weibo, res);
				    	break;
					}
					// 其余的所有情况， 完成回调无效 
					default: {
						onUnknownEvent();
						break;
					}
				}
			}
		};
		
	}
	
	/** 是否已经授权 */
	public boolean isValid() {
		return this.db.isValid();
	}
	
	/**
	 * 授权<br>
	 * 该方法实现中，将启动一个新的线程去执行授权。
	 */
	public void authorize() {
		// Calls doAuthorize directly on a new thread and skips checkAction, unlike the
		// executeAction path.
		new Thread() {
			public void run() {
				doAuthorize();
			}
		}.start();
	}
	
	/** 授权动作的最终实现 */
	protected abstract void doAuthorize();
	
	public static class ShareParams {
		/** 微博内容 */
		public String text;
	}
	
	/**
	 * 发微博<br>
	 * 该方法实现中，将启动一个新的线程去和微博服务器交互。<br>
	 * 如果参数为空，将回调onError。
	 * <p>
	 * @param sp 分享参数
	 */
	public void share(ShareParams sp) {
		// A null parameter is reported as onError with a NullPointerException on the caller's
		// thread, and no thread is started.
		if (sp == null) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new NullPointerException());
			}
			return;
		}
		executeAction(ACTION_SHARE, sp);
	}
	
    /** 分享的最终实现 */
	protected abstract void doShare(ShareParams sp);
	
	/**
	 * 检查来访者的请求是否合法
	 * 
	 * @param what 准备执行的Action
	 * @param data 执行的动作所需要的数据
	 * @return true 允许请求；false 不允许请求
	 */
	protected abstract boolean checkAction(int what, Object data);
	
	/**
	 * 关注用户<br>
	 * 该方法实现中，将启动一个新的线程去和微博服务器交互。
	 */
	public void followFriend(String user) {
		executeAction(ACTION_FOLLOWING_USER, user);
	}
	
	/** 关注的最终实现 */
	protected abstract void doFollowUser(String user);
	
	/**
	 * 获取指定用户的微博列表<br>
	 * 该方法实现中，将启动一个新的线程去和微博服务器交互。
	 */
	public void getTimeLine(String screenName, int cursor, int count) {
		// The array order cursor, count, name must match the casts in dispatchAction's
		// ACTION_TIMELINE case.
		executeAction(ACTION_TIMELINE, new Object[]{cursor, count, screenName});
	}
	
	/** 获取微博列表的最终实现 */
	protected abstract void doGetTimeline(int cursor, int count, String screenName);
	
	/**
	 * 获取指定用户的信息<br>
	 * 该方法实现中，将启动一个新的线程去和微博服务器交互。
	 */
	public void showUser(String user) {
		executeAction(ACTION_USER_INFOR, user);
	}
	
	/** 获取用户信息的最终实现 */
	protected abstract void doShowUser(String user);
	
	/**
	 * 返回要上报的授权用户信息（用户名，昵称等）<br>
	 * 返回空则不上报
	 */
	protected HashMap processAuthMap(HashMap authResult) {
		// Returning null, the default, means reportAuthResult sends nothing; subclasses override
		// it to supply user data.
		return null;
	}
	
	/**
	 * 返回要上报的分享信息<br>
	 * 返回空则不上报
	 */
	protected HashMap processShareMap(HashMap shareResult) {
		// Returning null, the default, means reportShareResult sends nothing.
		return null;
	}
	
	/** 对于来访者的操作，进行分发 */
	protected final void dispatchAction(final int what, final Object data) {
		// Runs on its own new thread, so when reached from executeAction the do method runs on a
		// second background thread.
		Thread th = new Thread() {
			public void run() {
				switch(what) {
					case ACTION_SHARE: {
						doShare((ShareParams) data);
						break;
					}
					// 获取好友列表 
					case ACTION_GETTING_FRIEND_LIST: {
						// Casts assume the Object[]{cursor, count, user} built by listFriend; any
						// other shape throws ClassCastException on this thread.
						Object[] params = (Object[])data;
						doListFriend(((Integer)params[0])
							, ((Integer)params[1])
							, (String)params[2]);
						break;
					}
					// 关注用户 
					case ACTION_FOLLOWING_USER: {
						doFollowUser((String)data);
						break;
					}
					// 获取时间线 
					case ACTION_TIMELINE: {
						Object[] params = (Object[])data;
						doGetTimeline((Integer)params[0]
							, (Integer)params[1]
							, (String)params[2]);
						break;
					}
					// 获取用户信息 
					case ACTION_USER_INFOR: {
						doShowUser((String) data);
						break;
					}
					// 授权 
					case ACTION_AUTHORIZING: {
						// Authorizing has no do method here; reaching it reports completion at
						// once with a null result.
						if (listener != null) {
						    listener.onComplete(AbstractWeibo.this, ACTION_AUTHORIZING, null);
						}
						break;
					}
					default: {
						onUnknownAction();
						break;
					}
				}
			}
		};
		th.start();
	}
	
	/** 分发到未知行为时调用，默认不做任何处理 */
	protected static void onUnknownAction() {
	}
	
	/** 收到未处理的行为回调时调用，默认不做任何处理 */
	protected static void onUnknownEvent() {
	}
	
	/** 执行行为 */
	private void executeAction(final int what, final Object data) {
		// checkAction runs off the caller's thread. When it returns false the action is dropped
		// and no listener callback fires.
		Thread th = new Thread() {
			public void run() {
				if (checkAction(what, data)) {
					dispatchAction(what, data);
				}
			}
		};
		th.start();
	}
	
	/** 取消帐号的授权信息 */
	public void removeAccount() {
		db.removeAccount();
	}
	
	/** 获取当前授权用户的用户名 */
	public String getAuthedUserName() {
		return db.get("nickname");
	}
	
	/** 上报统计，该方法不可再被覆写 */
	protected final void reportAuthResult(final AbstractWeibo weibo, final HashMap res) {
		// The user id is turned into a string, e.g. 12345 becomes "12345", and the platform id is
		// added as "snsfrom" before upload.
		HashMap user = processAuthMap(res);
		if (user != null) {
			if (user.containsKey("userid")) {
				user.put("userid", user.get("userid") + "");
			}
			
			user.put("snsfrom", weibo.getPlatformId());
			ApiClient api = ApiClient.getInstance(context);
            api.setAppInfo(appKey,"1.1.4");
			api.uploadUserInfo(user);
		}
	}
	
	/**
	 * Rewrites the map from processShareMap in place into the report format. Nothing is sent when
	 * that map is null.
	 */
	protected final void reportShareResult(AbstractWeibo weibo, HashMap res) {
		HashMap share = processShareMap(res);
		if (share == null) {
			return;
		}
		
		// 添加分享平台id和第三方id
		HashMap<String, Object> platMap = new HashMap<String, Object>();
		platMap.put("plat", weibo.getPlatformId());
		// contentid is moved out of the share map into the platform entry.
		if (share.containsKey("contentid")) {
			platMap.put("contentid", String.valueOf(share.get("contentid")));
			share.remove("contentid");
		}
		String user = String.valueOf(this.db.getWeiboId());
		if (user != null && user.length() > 0 && !"null".equals(user)) {
			platMap.put("userid", user);
		}
		// Example: platform id 1 with contentid "abc" gives snsplat = "[" + JSON of {plat:1,
		// contentid:"abc"} + "]", plus userid when the account has one.
		share.put("snsplat", "[" + new JsonConverter().toJson(platMap) + "]");

		// 添加分享内容
		String content = null;
		// contentOri is used as given. Otherwise content and title, with an empty title when
		// absent, are wrapped in JSON with empty url and musicurl.
		if (share.containsKey("contentOri")) {
			content = String.valueOf(share.get("contentOri"));
			share.remove("contentOri");
		} else if (share.containsKey("content")) {
			Object text = share.get("content");
			Object title = share.get("title");
			share.remove("title");
			if (title == null) {
				title = "";
			}
			
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("content", text);
			obj.put("title", title);
			obj.put("url", "");
			obj.put("musicurl", "");
			content = String.valueOf(new JsonConverter().toJson(obj));
		}
		// Set to null when the map holds neither contentOri nor content.
		share.put("content", content);
		
		// 添加分享图片
		if (share.containsKey("image")) {
			// The path moves to "img" only if the file exists; otherwise the "image" entry stays
			// as it is.
			String image = String.valueOf(share.get("image"));
			File imgFile = new File(image);
			if (imgFile.exists()) {
				share.put("img", image);
				share.remove("image");
			}
		}
		
		// A missing type becomes SHARE_TEXT (1). A non-Integer type value throws
		// ClassCastException.
		int shareType = SHARE_TEXT;
		if (share.containsKey("type")) {
			shareType = (Integer) share.get("type");
		}
		share.put("type", shareType);
		ApiClient api = ApiClient.getInstance(context);
        api.setAppInfo(appKey,"1.1.4");
		api.reportShareTimes(share);
	}
	
	/** 处理链接；关闭短链后直接返回原链接 */
	protected final String getSignedParam(HashMap params, String url) {
        // After stopShortLinkTransportation the URL comes back unchanged and ApiClient is not
        // called.
        if (shortLinkStopped) {
            return url;
        }
        
        ApiClient api = ApiClient.getInstance(context);
        api.setAppInfo(appKey,"1.1.4");
		String user = String.valueOf(db.getWeiboId());
		// A missing account id is passed to buildUrl as null rather than as the string "null".
		if (user == null || user.length() <= 0 || "null".equals(user)) {
			user = null;
		}
        return api.buildUrl(params, url,
				this.getPlatformId(), user);
    }
	
	/** 处理请求内容；关闭短链后直接返回false */
	protected final boolean checkRequest(Object req) {
        // After stopShortLinkTransportation this returns false without calling ApiClient.
        if (shortLinkStopped) {
            return false;
        }
        
        ApiClient api = ApiClient.getInstance(context);
        api.setAppInfo(appKey,"1.1.4");
		String user = String.valueOf(db.getWeiboId());
		if (user == null || user.length() <= 0 || "null".equals(user)) {
			user = null;
		}
        return api.prepareContent(req, this.getPlatformId(), user);
    }
	
	public static void postStatisticsEvent(Context context, AbstractWeibo plat, int action) {
        // With a null plat only the event id is logged; otherwise the localized platform name and
        // the platform id are added as JSON strings.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("eventid", action);
        if (plat != null) {
        	HashMap<String, Object> platMap = new HashMap<String, Object>();
        	platMap.put(R.getString(context, "platform"), R.getString(context, plat.getName().toLowerCase()));
    		params.put("params", new JsonConverter().toJson(platMap));
    		platMap.clear();
    		platMap.put("plat", plat.getPlatformId());
    		params.put("userkey", new JsonConverter().toJson(platMap));
        }
        
        ApiClient api = ApiClient.getInstance(context);
        api.setAppInfo(appKey,"1.1.4");
		api.logEvent(params);
	}
	
	public static void postStatisticsEvent(AbstractWeibo plat, int action) {
		// plat must not be null, because its context is read first.
		postStatisticsEvent(plat.getContext(), plat, action);
	}
	
	/* 获取微博的数据库对象 */
	public WeiboDb getDb() {
		return this.db;
	}
	
	public int getSortId() {
		return sortId;
	}
	
	/**
	 * 获取好友列表<br>
	 * 该方法实现中，将启动一个新的线程去和微博服务器交互。
	 */
	public void listFriend(int cursor, int count, String user) {
		// The array order cursor, count, user must match the casts in dispatchAction's friend-list
		// case.
		executeAction(ACTION_GETTING_FRIEND_LIST, new Object[]{cursor, count, user});
	}
	
	/** 获取好友列表的最终实现 */
	protected abstract void doListFriend(int cursor, int count, String user);
	
	/** 计算字符的长度 */
	protected static long getTextLength(CharSequence input) {
        // Characters 1 to 126 count as half, all others as one. Example: "ab" plus one CJK
        // character gives 0.5 + 0.5 + 1 = 2.
        double len = 0;
        
        for (int i = 0; i < input.length(); i++){
            char c = input.charAt(i);
            
            if (c > 0 && c < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        
        // Math.round rounds halves up, so "abc" (1.5) gives 2.
        return Math.round(len);
    }
}
