/*
 * Holds the params, platform and listener of one share so the client's later reply can be
 * reported. handleResponse maps the result code to a listener call: 0 gives onComplete with the
 * original ShareParams, -2 gives onCancel, and -3 or any other code gives onError carrying a JSON
 * text of the reply fields. No callback is made when the listener is null.
 */
package cn.sharesdk.alipay.share;

import cn.sharesdk.framework.JsonConverter;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class AlipayShareRequest {

	private Platform.ShareParams shareParams;
	private Platform platform;
	private PlatformActionListener listener;

	public AlipayShareRequest(Platform platform) {
		this.platform = platform;
	}

	/**
	 * Must be called before sendShare, which reads shareParams from here.
	 */
	public void setParams(Platform.ShareParams params, PlatformActionListener listener) {
		this.shareParams = params;
		this.listener = listener;
	}

    public Platform.ShareParams getShareParams() {
        return shareParams;
    }

	public Platform getPlatform() {
		return platform;
	}

    @SuppressWarnings("unchecked")
	public void handleResponse(AlipayBaseResp resp) {
        HashMap<String, Object> res;

		// A missing code reads as 0 in AlipayBaseResp, so it lands in the success branch.
		switch (resp.errCode) {
			case -3:
                {
                    res = new HashMap<String, Object>();
                    res.put("errCode", resp.errCode);
                    res.put("errStr", resp.errStr);
                    res.put("transaction", resp.transaction);

                    Throwable t = new Throwable(new JsonConverter().toJson(res));
                    if (listener != null) {
                        listener.onError(platform, Platform.ACTION_SHARE, t);
                    }
                }
				break;
			case -2:
                if (listener != null) {
                    listener.onCancel(platform, Platform.ACTION_SHARE);
                }
				break;
			case 0:
				if (listener != null) {
                    res = new HashMap<String, Object>();
                    res.put("ShareParams", shareParams);
                    listener.onComplete(platform, Platform.ACTION_SHARE, res);
                }
				break;
			default:
                {
                    res = new HashMap<String, Object>();
                    // Unlike the -3 branch, this adds the response class name under "req" to the
                    // JSON.
                    res.put("req", resp.getClass().getSimpleName());
                    res.put("errCode", resp.errCode);
                    res.put("errStr", resp.errStr);
                    res.put("transaction", resp.transaction);
                    Throwable t = new Throwable(new JsonConverter().toJson(res));
                    if (listener != null) {
                        listener.onError(platform, Platform.ACTION_SHARE, t);
                    }
                }
				break;
		}
	}

}
