package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.g;

/** 平台网络服务的基类：网页授权及平台的网络请求 */
public abstract class e {
	/** 所服务的平台 */
	protected final Platform a_3;

	public e(Platform platform) {
		a_3 = platform;
	}

	public Platform getPlatform() {
		return a_3;
	}

	/** 开始网页授权，结果交给listener */
	protected void b(AuthorizeListener listener) {
		new g(this, listener).startAuthorize(a_3.getName());
	}

	/** 网络请求所用的平台id */
	protected int c() {
		return a_3.getPlatformId();
	}

	/** 授权页面的地址，在主线程以外获取；null表示获取失败 */
	public abstract String getAuthorizeUrl();

	public abstract b getAuthorizeWebviewClient(g webAuthorize);

	public abstract String getRedirectUri();
}
