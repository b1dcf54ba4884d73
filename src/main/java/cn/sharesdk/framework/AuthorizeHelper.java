package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

/** 授权辅助类 */
public abstract class AuthorizeHelper implements AuthorizeActivity.AuthorizeActivityListener {
	private Activity activity;
	private AuthorizeAdapter adapter;
	private Context context;
	private RegisterView registerView;

	public AuthorizeHelper(Context context) {
		this.context = context;
	}

	protected abstract RegisterView createView(Context context);

	/**
	 * 当授权Activity创建后调用此方法
	 * @param activity 授权Activity
	 * @param adapter 授权页面适配器
	 */
	@Override
	public void onCreate(AuthorizeActivity activity, AuthorizeAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
		// The view is being reused, so it is first detached from its old parent. A view can have
		// only one parent, so setContentView would fail otherwise.
		if (registerView != null) {
			ViewGroup parent = (ViewGroup) registerView.getParent();
			if (parent != null) {
				parent.removeView(registerView);
			}
			if (adapter != null) {
				registerView.setHeaderHidden(adapter.isNotitle());
				adapter.setTitleView(registerView.getTitleLayout());
				adapter.setWebView(registerView.getWebView());
				adapter.setWeiboName(activity.getIntent().getStringExtra("name"));
				adapter.onCreate();
			}
			activity.setContentView(registerView);
		} else {
			// createView may return null, and then no content view is set.
			registerView = createView(activity);
			if (registerView != null) {
				if (adapter != null) {
					registerView.setHeaderHidden(adapter.isNotitle());
					adapter.setTitleView(registerView.getTitleLayout());
					adapter.setWebView(registerView.getWebView());
					adapter.setWeiboName(activity.getIntent().getStringExtra("name"));
					adapter.onCreate();
				}
				activity.setContentView(registerView);
			}
		}
	}

	/**
	 * 当授权Activity获得返回结果
	 * @param activity 授权Activity
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param data 数据
	 */
	@Override
	public void onActivityResult(AuthorizeActivity activity, int requestCode, int resultCode, Intent data) {
        
    }

	/** 开始授权 */
	public final void startAuthorize(String pName) {
		// The listener is registered before the activity starts, so the activity can find it by
		// this name.
		AuthorizeActivity.registerListener(pName, this);
		Intent i = new Intent(context, AuthorizeActivity.class);
		i.putExtra("name", pName);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * This does nothing until onCreate has stored the activity.
	 */
	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public final Context getContext() {
		return context;
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.onDestroy();
		}
	}
}
