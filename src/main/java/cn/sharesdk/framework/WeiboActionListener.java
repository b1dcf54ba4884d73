/*
 * Callback interface for AbstractWeibo actions, the older counterpart of PlatformActionListener.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** 微博操作的监听器 */
public interface WeiboActionListener {
	public void onComplete(AbstractWeibo weibo, int action, HashMap res);

	public void onError(AbstractWeibo weibo, int action, Throwable t);

	public void onCancel(AbstractWeibo weibo, int action);
}
