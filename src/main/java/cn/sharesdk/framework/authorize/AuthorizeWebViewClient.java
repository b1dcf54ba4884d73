/*
 * WebView client for authorization pages that catches navigation to the service's redirect URI. It
 * stops loading, finishes the helper, and then gives the full URL to the subclass's onComplete.
 * Any other URL goes to the default handling.
 */
package cn.sharesdk.framework.authorize;

import android.webkit.WebView;

import cn.sharesdk.framework.DefaultWebViewClient;

/** 授权页面的WebView客户端：以回调地址开头的链接交给子类处理，其余照常加载 */
public abstract class AuthorizeWebViewClient extends DefaultWebViewClient {
	protected final WebAuthorizeHelper webAuthorize;

	public AuthorizeWebViewClient(WebAuthorizeHelper webAuthorize) {
		this.webAuthorize = webAuthorize;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String redirect = webAuthorize.getService().getRedirectUri();
		// A null redirect URI turns interception off, so every URL falls through to the
		// superclass.
		if (redirect != null && url.startsWith(redirect)) {
			view.stopLoading();
			webAuthorize.finish();
			onComplete(url);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	/** 收到回调地址 */
	protected abstract void onComplete(String url);
}
