/*
 * Holds the activity, title bar, web view, no-title flag and platform name for one authorization
 * screen. Package-private setters are filled in by framework code, while an adapter class named in
 * meta-data reads these values through the public getters and can override the empty onCreate and
 * onDestroy hooks.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.webkit.WebView;

public class AuthorizeAdapter {
	private Activity activity;
	private TitleLayout title;
	private WebView webview;
	private boolean noTitle;
	private String weibo;
	
	public void onCreate() {
	}
	
	public void onDestroy() {
	}
	
	void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public Activity getActivity() {
		return this.activity;
	}
	
	void setTitleView(TitleLayout title) {
		this.title = title;
	}
	
	public TitleLayout getTitleLayout() {
		return this.title;
	}
	
	void setWebView(WebView webview) {
		this.webview = webview;
	}
	
	public WebView getWebBody() {
		return this.webview;
	}
	
	void setNotitle(boolean noTitle) {
		this.noTitle = noTitle;
	}
	
	boolean isNotitle() {
		return this.noTitle;
	}
	
	void setWeiboName(String weibo) {
		this.weibo = weibo;
	}
	
	public String getWeiboName() {
		return this.weibo;
	}
	
}
