/*
 * Connects the Alipay client to the share framework as a platform. The AppId comes from local or
 * network configuration, and authorization finishes at once without any network call. doShare sets
 * up the shared AlipayClientManager singleton and checks that the client is installed and recent
 * enough. It then wraps the params and listener in an AlipayShareRequest and hands that to the
 * manager. The result arrives later: AlipayHandlerActivity passes the reply intent to the manager,
 * which passes it to the request, which calls the listener. Social actions this platform does not
 * support report onCancel or return null.
 */
package cn.sharesdk.alipay.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.statistics.b.ShareContentStatistics.FilteredContent;

import java.util.HashMap;

public class Alipay extends Platform {

	public static final String NAME = Alipay.class.getSimpleName();
	public static final int ACTION_SEND = Integer.MAX_VALUE;

	private String appId;

	public Alipay(Context context) {
		super(context);
	}

	@Override
	protected void initDevInfo(String name) {
		// Local configuration supplies AppId first; setNetworkDevinfo can later overwrite it from
		// the app_id network setting, and whichever ran last is what init receives.
		appId = getDevinfo("AppId");
	}

	public String getName() {
		return NAME;
	}

	public int getVersion() {
		return 1;
	}

	protected int getPlatformId() {
		return 50;
	}

	@Override
	protected void setNetworkDevinfo() {
		appId = getNetworkDevinfo("app_id", "AppId");
	}

	protected void doAuthorize(String[] permissions) {
		// There is no login step, so authorization reports success right away with no data.
		afterRegister(ACTION_AUTHORIZING, null);
	}

	protected boolean checkAuthorize(int action, Object data) {
		// Every action is allowed without any token check.
		return true;
	}

	public boolean isClientValid() {
		AlipayClientManager manager = AlipayClientManager.getInstance();
		// The manager is a shared singleton, so this re-points its context and appId at this
		// platform before checking.
		manager.init(context, appId);
		return manager.isAvailable();
	}

	protected void doShare(final ShareParams params) {
		try {
			AlipayClientManager manager = AlipayClientManager.getInstance();
			manager.init(context, appId);
			if (!manager.isAvailable()) {
                // The generic throwable is the default; the two fresh checks replace it with a
                // more specific exception when the client is missing or too old.
                Throwable t = new Throwable("The file of libapshare.jar is missing!");
                if (!manager.isAlipayInstalled()) {
                    t = new AlipayClientNotExistException();
                } else if (!manager.isAlipaySupported()) {
                    t = new AlipayNotSupportedException();
                }

				if (listener != null) {
					listener.onError(this, ACTION_SHARE, t);
				}
				return;
			}

			// The request keeps the platform and listener so the later reply intent can be routed
			// back to this listener.
			AlipayShareRequest request = new AlipayShareRequest(this);
			request.setParams(params, listener);
			manager.sendShare(request);
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}
		}
	}

	protected void follow(String account) {
		if (listener != null) {
			listener.onCancel(this, AbstractWeibo.ACTION_FOLLOWING_USER);
		}
	}

	protected void timeline(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, AbstractWeibo.ACTION_TIMELINE);
		}
	}

	protected void userInfor(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	protected void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, AbstractWeibo.ACTION_GETTING_FRIEND_LIST);
		}
	}

	protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> params,
			HashMap<String, String> files) {
		if (listener != null) {
			listener.onCancel(this, action);
		}
	}

	/**
	 * Only one image source is recorded, in the order URL, then local path, then bitmap, matching
	 * the priority the manager uses when sending.
	 */
	protected FilteredContent filterShareContent(ShareParams params, HashMap<String, Object> iconCallback) {
		FilteredContent shareParamsMap = new FilteredContent();
		String text = params.getText();
		String imageUrl = params.getImageUrl();
		String imagePath = params.getImagePath();
		Bitmap bitmap = params.getImageData();
		if (!TextUtils.isEmpty(imageUrl)) {
			shareParamsMap.imageUrls.add(imageUrl);
		} else if (imagePath != null) {
			shareParamsMap.imagePaths.add(imagePath);
		} else if (bitmap != null) {
			shareParamsMap.bitmaps.add(bitmap);
		}

		String url = params.getUrl();
		if (url != null) {
			shareParamsMap.urls.add(url);
		}

		HashMap<String, Object> snsMap = new HashMap<String, Object>();
		snsMap.put("title", params.getTitle());
		snsMap.put("url", url);
		snsMap.put("content", text);
		// The image entry holds the URL list, which stays empty when the image came from a path or
		// bitmap.
		snsMap.put("image", shareParamsMap.imageUrls);
		shareParamsMap.text = text;
		shareParamsMap.snsMap = snsMap;
		return shareParamsMap;
	}

	protected HashMap<String, Object> getFollowings(int count, int page, String accName) {
		return null;
	}

	protected HashMap<String, Object> getFollowers(int count, int page, String accName) {
		return null;
	}

	protected HashMap<String, Object> getBilaterals(int count, int page, String accName) {
		return null;
	}

	protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> friendsMap) {
		return null;
	}

	public boolean hasShareCallback() {
		return true;
	}

}
