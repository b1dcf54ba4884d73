/*
 * Hosts an authorization screen whose behavior lives in a listener registered in advance under a
 * platform name; the Intent's "name" extra picks that listener. On create it builds an
 * AuthorizeAdapter, either from a class named in the "Adapter" meta-data or a default one, and
 * hands both to the listener. Activity results are forwarded, and finish removes the listener and
 * calls its onDestroy, so each registration serves one activity run.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

public class AuthorizeActivity extends Activity {
	/**
	 * Static and shared by all instances; one entry per platform name.
	 */
	private static HashMap listeners;
	private String weiboName;
	static {
		listeners = new HashMap();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.weiboName = this.getIntent().getStringExtra("name");
		// Without a name the activity closes at once, and finish then skips the listener lookup.
		if (weiboName == null) {
			finish();
			return;
		}

		AuthorizeActivityListener l = (AuthorizeActivityListener) listeners.get(weiboName);
		// With no registered listener the activity stays open but empty.
		if (l != null) {
			AuthorizeAdapter adapter = createAdapter();
			if (adapter == null) {
				adapter = new AuthorizeAdapter();
				// Only the default adapter gets the "NoTitle" flag; a meta-data adapter keeps its
				// own value.
				adapter.setNotitle(isNoTitle());
			}
			adapter.setActivity(this);
			l.onCreate(this, adapter);
		}
	}
	
	private boolean isNoTitle() {
		boolean noTitle = false;
		try {
			PackageManager pm = this.getPackageManager();
			ComponentName cn = this.getComponentName();
			ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
			// Missing meta-data throws here and is caught, which leaves the title shown.
			noTitle = ai.metaData.getBoolean("NoTitle");
		} catch (Throwable t) {
			// 读取失败时默认显示标题
			noTitle = false;
		}
		return noTitle;
	}
	
	private AuthorizeAdapter createAdapter() {
		AuthorizeAdapter adapter = null;
		try {
			PackageManager pm = this.getPackageManager();
			ComponentName cn = this.getComponentName();
			ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
			String clsName = ai.metaData.getString("Adapter");
			if (clsName != null && clsName.length() > 0) {
				// The named class needs a public no-argument constructor; any object that is not
				// an AuthorizeAdapter leaves the result null and falls back to the default.
				Class cls = Class.forName(clsName);
				Object obj =  cls.newInstance();
				if (obj instanceof AuthorizeAdapter) {
					adapter = (AuthorizeAdapter) obj;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return adapter;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AuthorizeActivityListener l = (AuthorizeActivityListener) listeners.get(weiboName);
		if (l != null) {
			l.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	public void finish() {
		if (weiboName != null) {
			AuthorizeActivityListener l = (AuthorizeActivityListener) listeners.remove(weiboName);
			if (l != null) {
				l.onDestroy();
			}
		}
		super.finish();
	}
	
	public static void registerListener(String name, AuthorizeActivityListener l) {
		// A second registration under the same name replaces the first.
		listeners.put(name, l);
	}
	
	public static interface AuthorizeActivityListener {
		public void onCreate(AuthorizeActivity activity, AuthorizeAdapter adapter);
		public void onActivityResult(AuthorizeActivity activity, int requestCode, int resultCode, Intent data);
		public void onDestroy();
	}
}
