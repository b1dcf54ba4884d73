/*
 * Callback interface through which platforms report the outcome of an action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** 平台操作的监听器 */
public interface PlatformActionListener {
	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}
