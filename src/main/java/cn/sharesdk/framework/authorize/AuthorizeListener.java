/*
 * Callback contract that reports how an authorization ended: completed with result values, failed
 * with a throwable, or cancelled.
 */
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

/** 授权结果的监听器 */
public interface AuthorizeListener {
	public void onComplete(Bundle values);

	public void onError(Throwable t);

	public void onCancel();
}
