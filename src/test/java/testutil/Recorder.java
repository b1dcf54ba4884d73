/*
 * Listener for both the platform and the weibo APIs that turns every callback into a string on one
 * queue. It keeps the last result map, error and calling thread in volatile fields for tests to
 * inspect. Tests take outcomes in order with next, which idles the main looper while waiting so
 * callbacks posted to it get delivered.
 */
package testutil;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.WeiboActionListener;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Records each outcome a listener is told, as "complete 9", "error 9" or "cancel 8". */
public class Recorder implements PlatformActionListener, WeiboActionListener {
	public final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();
	public volatile HashMap res;
	public volatile Throwable error;
	public volatile Thread thread;

	/**
	 * The fields are set before the outcome is queued, so a test that has taken the outcome sees
	 * this call's values.
	 */
	private void add(String what, HashMap res, Throwable t) {
		this.res = res;
		this.error = t;
		this.thread = Thread.currentThread();
		outcomes.add(what);
	}

	public void onComplete(Platform p, int action, HashMap<String, Object> res) {
		add("complete " + action, res, null);
	}

	public void onError(Platform p, int action, Throwable t) {
		add("error " + action, null, t);
	}

	public void onCancel(Platform p, int action) {
		add("cancel " + action, null, null);
	}

	public void onComplete(AbstractWeibo w, int action, HashMap res) {
		add("complete " + action, res, null);
	}

	public void onError(AbstractWeibo w, int action, Throwable t) {
		add("error " + action, null, t);
	}

	public void onCancel(AbstractWeibo w, int action) {
		add("cancel " + action, null, null);
	}

	/** The next outcome within five seconds, running the main looper meanwhile; null if none. */
	public String next() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Idling before each poll lets callbacks posted to the main looper run on this thread,
			// so they can reach the queue.
			ShadowLooper.idleMainLooper();
			String o = outcomes.poll(10, TimeUnit.MILLISECONDS);
			if (o != null) {
				return o;
			}
		}
		return null;
	}
}
