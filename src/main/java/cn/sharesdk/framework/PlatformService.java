/*
 * Base for a platform's network side, bound to one Platform. Subclasses supply the authorization
 * page, its redirect URI and the WebView client that handles the redirect. startWebAuthorize
 * passes all of these to a WebAuthorizeHelper together with the caller's listener.
 */
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebViewClient;
import cn.sharesdk.framework.authorize.WebAuthorizeHelper;

/** 平台网络服务的基类：网页授权及平台的网络请求 */
public abstract class PlatformService {
	/** 所服务的平台 */
	protected final Platform platform;

	public PlatformService(Platform platform) {
		this.platform = platform;
	}

	public Platform getPlatform() {
		return platform;
	}

	/** 开始网页授权，结果交给listener */
	protected void startWebAuthorize(AuthorizeListener listener) {
		// A new helper is built for each authorization and is keyed by the platform name.
		new WebAuthorizeHelper(this, listener).startAuthorize(platform.getName());
	}

	/** 网络请求所用的平台id */
	protected int getPlatformId() {
		// Reaches Platform's protected method, which is allowed because both classes share a
		// package.
		return platform.getPlatformId();
	}

	/** 授权页面的地址，在主线程以外获取；null表示获取失败 */
	public abstract String getAuthorizeUrl();

	/**
	 * The returned client handles the page's redirect, as WebviewClient does for Evernote.
	 */
	public abstract AuthorizeWebViewClient getAuthorizeWebviewClient(WebAuthorizeHelper webAuthorize);

	public abstract String getRedirectUri();
}
