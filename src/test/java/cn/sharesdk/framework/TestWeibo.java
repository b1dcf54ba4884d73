/*
 * Test weibo whose actions call the listener right away. Follow, timeline and friend list each
 * report their arguments under the key value. showUser adds id 4242, and share reports an error
 * when its text is empty. configLoads lets tests see when AbstractWeibo reloads its config.
 * processAuthMap copies id into userid, which the user statistics report then carries.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/** A weibo as an app writes one: each action tells the listener at once. */
public class TestWeibo extends AbstractWeibo {
	/**
	 * Counts onConfigLoaded calls; the load done by the constructor makes it 1 before any
	 * setWeiboParam.
	 */
	int configLoads;

	public TestWeibo(Context context) {
		super(context);
	}

	protected void onConfigLoaded() {
		configLoads++;
	}

	public String getName() {
		return "TestWeibo";
	}

	public int getVersion() {
		return 1;
	}

	public int getPlatformId() {
		// 99 is the id that statistics reports carry as snsfrom and plat.
		return 99;
	}

	protected void doAuthorize() {
	}

	protected boolean checkAction(int what, Object data) {
		return true;
	}

	protected void doShare(ShareParams sp) {
		// An empty text is the one way to make share report an error through the listener.
		if (sp.text.isEmpty()) {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException("empty"));
		} else {
			listener.onComplete(this, ACTION_SHARE, new HashMap());
		}
	}

	private HashMap result(Object value) {
		HashMap res = new HashMap();
		res.put("value", value);
		return res;
	}

	protected void doFollowUser(String user) {
		listener.onComplete(this, ACTION_FOLLOWING_USER, result(user));
	}

	/**
	 * Joins the arguments as cursor/count/name; for example, 2, 20 and neo give 2/20/neo.
	 */
	protected void doGetTimeline(int cursor, int count, String screenName) {
		listener.onComplete(this, ACTION_TIMELINE, result(cursor + "/" + count + "/" + screenName));
	}

	protected void doShowUser(String user) {
		HashMap res = result(user);
		res.put("id", 4242);
		listener.onComplete(this, ACTION_USER_INFOR, res);
	}

	/**
	 * Same shape as the timeline result; for example, 1, 10 and neo give 1/10/neo.
	 */
	protected void doListFriend(int cursor, int count, String user) {
		listener.onComplete(this, ACTION_GETTING_FRIEND_LIST, result(cursor + "/" + count + "/" + user));
	}

	protected HashMap processAuthMap(HashMap authResult) {
		HashMap user = new HashMap();
		user.put("userid", authResult.get("id"));
		return user;
	}
}
