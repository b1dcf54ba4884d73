/*
 * Supplies a WebViewClient whose callbacks mostly do nothing and let the page load normally.
 * Anything that would otherwise wait on a decision is refused: SSL errors and HTTP authentication
 * requests are cancelled, too many redirects stop the load, and form resubmission is declined.
 * Subclasses override only the callbacks they need.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** WebView默认客户端，提供基本实现，也给子类留出可覆盖的地方 */
public class DefaultWebViewClient extends WebViewClient {
	
	/** 加载页面出错时 */
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
	}

	/** 响应SSL加密请求错误 (如:证书不知道等)，取消加载 */
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling makes the WebView stop this load rather than go on past the certificate
		// problem, so a page with an SSL error is never shown.
		handler.cancel();
	}

	/** 响应http basic authentication（http基本验证）请求 */
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// No credentials are ever supplied; cancelling ends the request.
		handler.cancel();
	}

	/** 拦截url */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load every URL itself.
		return false;
	}

	/** 加载页面的资源 */
	public void onLoadResource(WebView view, String url) {
		
	}

	/** Notify the host application to update its visited links database */
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		
	}

	/** 在页面加载开始时调用 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
	}

	/** 在页面加载结束时调用 */
	public void onPageFinished(WebView view, String url) {
		
	}

	/** 跳转次数过多 */
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		// Sending the cancel message, not the continue one, stops the load.
		cancelMsg.sendToTarget();
	}

	/** WebView缩放比例改变 */
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		
	}

	/** 拦截按键事件，返回值若为true，WebView 将不处理该事件 */
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return false;
	}

	/** 表单重发提示 */
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Sending dontResend keeps POST data from being posted again.
		dontResend.sendToTarget();
	}

	/** WebView 不处理的事件 */
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		
	}

}
