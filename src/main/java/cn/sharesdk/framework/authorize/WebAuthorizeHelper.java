/*
 * Runs web authorization inside AuthorizeActivity. createView builds a RegisterView whose back
 * button finishes and cancels. onCreate installs the service's WebView client, fetches the
 * authorize URL on a new thread, and loads it on the main thread. onCreate reads the view field
 * after super.onCreate returns, so createView must have set it by then.
 */
package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.sharesdk.framework.AuthorizeActivity;
import cn.sharesdk.framework.AuthorizeAdapter;
import cn.sharesdk.framework.AuthorizeHelper;
import cn.sharesdk.framework.PlatformService;
import cn.sharesdk.framework.RegisterView;

/**
 * 网页授权：在AuthorizeActivity中显示RegisterView，WebView使用平台服务的客户端，加载在主线程以外
 * 获取的授权地址；返回键作为取消结束授权。
 */
public class WebAuthorizeHelper extends AuthorizeHelper {
	private final PlatformService service;
	private final AuthorizeListener listener;
	private RegisterView view;

	public WebAuthorizeHelper(PlatformService service, AuthorizeListener listener) {
		super(service.getPlatform().getContext());
		this.service = service;
		this.listener = listener;
	}

	public PlatformService getService() {
		return service;
	}

	public AuthorizeListener getAuthorizeListener() {
		return listener;
	}

	protected RegisterView createView(Context context) {
		view = new RegisterView(context);
		view.getBackButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// The listener may be null; a cancel then only finishes the helper.
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		return view;
	}

	public void onCreate(AuthorizeActivity activity, AuthorizeAdapter adapter) {
		super.onCreate(activity, adapter);
		final WebView web = view.getWebView();
		web.setWebViewClient(service.getAuthorizeWebviewClient(this));
		// getAuthorizeUrl runs on its own thread, and the result is posted back to the main looper
		// because a WebView must be used from the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final String url = service.getAuthorizeUrl();
				main.post(new Runnable() {
					public void run() {
						if (url != null) {
							web.loadUrl(url);
							return;
						}
						// A null URL ends the flow as an error, finishing before the listener is
						// told, in the same order as the back-button cancel.
						finish();
						if (listener != null) {
							listener.onError(new Throwable("Failed to get the authorize url"));
						}
					}
				});
			}
		}.start();
	}
}
