/*
 * Base class for a share platform, named by getName, with a private preferences store chosen by
 * name and version. share and showUser start a worker thread that runs checkAuthorize. When that
 * passes, afterRegister starts another thread that runs the action through the subclass. Listener
 * callbacks go through a wrapper that reports completed shares to the statistics server on the
 * calling thread and then posts the callback to the main thread. The listener field is shared by
 * those threads and read without locking.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.api.ApiClient;
import cn.sharesdk.framework.statistics.b.ShareContentStatistics.FilteredContent;

import java.util.HashMap;

/**
 * 新一代平台基类，一个平台的名字作为这个平台的唯一标识。<br>
 * An action is checked on one thread and run on another; the listener is told the outcome on the
 * main thread.
 */
public abstract class Platform {
	/**
	 * These values mirror the AbstractWeibo constants, so both APIs pass the same numbers.
	 */
	public static final int SHARE_TEXT = AbstractWeibo.SHARE_TEXT;
	public static final int SHARE_IMAGE = AbstractWeibo.SHARE_IMAGE;
	public static final int SHARE_WEBPAGE = AbstractWeibo.SHARE_WEBPAGE;

	public static final int ACTION_AUTHORIZING = AbstractWeibo.ACTION_AUTHORIZING;
	public static final int ACTION_USER_INFOR = AbstractWeibo.ACTION_USER_INFOR;
	public static final int ACTION_SHARE = AbstractWeibo.ACTION_SHARE;

	/**
	 * Shared by every platform; getDevinfo reads the developer configuration through it.
	 */
	private static final WeiboLoader loader = new WeiboLoader();

	protected final Context context;
	protected PlatformActionListener listener;
	private final PlatformDb db;
	private boolean ssoDisabled;

	/**
	 * getName, getVersion and initDevInfo run before the subclass constructor body, so they must
	 * not rely on the subclass's own instance fields.
	 */
	public Platform(Context context) {
		this.context = context;
		// The store's name comes from the platform name and version, so a new version starts with
		// an empty store.
		db = new PlatformDb(context, getName(), getVersion());
		initDevInfo(getName());
	}

	public abstract String getName();

	public abstract int getVersion();

	protected abstract int getPlatformId();

	/** 读取本地配置 */
	protected abstract void initDevInfo(String name);

	protected abstract void setNetworkDevinfo();

	protected abstract boolean checkAuthorize(int action, Object data);

	protected abstract void doShare(ShareParams params);

	protected abstract void userInfor(String account);

	protected abstract FilteredContent filterShareContent(ShareParams params, HashMap<String, Object> iconCallback);

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** 本平台在ShareSDKDevInfor.xml中的配置 */
	public String getDevinfo(String key) {
		// Looked up by platform name on each call; nothing is cached here.
		return loader.getDevInfo(context, getName(), key);
	}

	/** No network configuration is fetched here, so the local value stands. */
	protected String getNetworkDevinfo(String netKey, String localKey) {
		return getDevinfo(localKey);
	}

	/** 设置是否关闭SSO授权 */
	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public boolean isAuthValid() {
		return db.isValid();
	}

	public void removeAccount(boolean removeCookie) {
		db.removeAccount();
	}

	/** 把文本中的每个http(s)链接换成统计服务器的短链 */
	public String getShortLintk(String text, boolean isMail) {
		// Each link costs one blocking request to the statistics server, so this must not run on
		// the main thread. The stored account id is sent along and may be null.
		return ApiClient.getInstance(context).shortenLinks(text, getPlatformId(), db.getWeiboId());
	}

	/** 设置平台操作的监听器；回调在主线程上执行，完成的分享会上报统计 */
	public void setPlatformActionListener(final PlatformActionListener l) {
		// Passing null clears the listener, so later results are dropped.
		if (l == null) {
			listener = null;
			return;
		}
		// Built once per listener; every callback posted through it runs on the main thread
		// whatever thread raised it.
		final Handler main = new Handler(Looper.getMainLooper());
		listener = new PlatformActionListener() {
			public void onComplete(final Platform platform, final int action, final HashMap<String, Object> res) {
				// Only share completions whose result carries the ShareParams under "ShareParams"
				// are reported. The report runs synchronously on the completing thread, before the
				// posted callback.
				if (action == ACTION_SHARE && res != null && res.get("ShareParams") instanceof ShareParams) {
					reportShare((ShareParams) res.get("ShareParams"), res);
				}
				// res is passed by reference, so changes made after posting are visible to the
				// listener.
				main.post(new Runnable() {
					public void run() {
						l.onComplete(platform, action, res);
					}
				});
			}

			public void onError(final Platform platform, final int action, final Throwable t) {
				main.post(new Runnable() {
					public void run() {
						l.onError(platform, action, t);
					}
				});
			}

			public void onCancel(final Platform platform, final int action) {
				main.post(new Runnable() {
					public void run() {
						l.onCancel(platform, action);
					}
				});
			}
		};
	}

	private void reportShare(ShareParams params, HashMap<String, Object> res) {
		// The result map is passed as the subclass's icon callback map.
		FilteredContent content = filterShareContent(params, res);
		HashMap<String, Object> share = new HashMap<String, Object>();
		share.put("plat", getPlatformId());
		share.put("type", params.getShareType());
		share.put("content", content.text);
		share.put("urls", content.urls);
		share.put("imgurls", content.imageUrls);
		share.put("imgpaths", content.imagePaths);
		share.put("sns", content.snsMap);
		// The report is sent only while content statistics are switched on in ApiClient.
		ApiClient.getInstance(context).reportShareTimes(share);
	}

	public void share(ShareParams params) {
		executeAction(ACTION_SHARE, params);
	}

	public void showUser(String account) {
		executeAction(ACTION_USER_INFOR, account);
	}

	/**
	 * When checkAuthorize returns false this method reports nothing, so the subclass handles that
	 * case, for example by starting authorization.
	 */
	private void executeAction(final int action, final Object data) {
		new Thread() {
			public void run() {
				try {
					// Exceptions thrown while checking are turned into onError, but only if a
					// listener is set.
					if (checkAuthorize(action, data)) {
						afterRegister(action, data);
					}
				} catch (Throwable t) {
					if (listener != null) {
						listener.onError(Platform.this, action, t);
					}
				}
			}
		}.start();
	}

	/** 授权检查通过后执行行为 */
	protected void afterRegister(final int action, final Object extra) {
		// Runs on its own thread, so exceptions from userInfor or doShare fall outside
		// executeAction's try and are not turned into onError here.
		new Thread() {
			public void run() {
				switch (action) {
					// Authorization has no action of its own: it completes at once with a null
					// result.
					case ACTION_AUTHORIZING: {
						if (listener != null) {
							listener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
						}
						break;
					}
					case ACTION_USER_INFOR: {
						// extra is the account passed to showUser, and it may be null.
						userInfor((String) extra);
						break;
					}
					case ACTION_SHARE: {
						doShare((ShareParams) extra);
						break;
					}
				}
			}
		}.start();
	}

	/** 分享参数 */
	public static class ShareParams {
		private String text;
		private String title;
		private String titleUrl;
		private String url;
		private String imagePath;
		private String imageUrl;
		private Bitmap imageData;
		/**
		 * Text sharing is the default when setShareType is never called.
		 */
		private int shareType = SHARE_TEXT;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public Bitmap getImageData() {
			return imageData;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
