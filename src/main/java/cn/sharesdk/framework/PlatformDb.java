/*
 * Stores one platform's account data in private SharedPreferences: the token, its secret, the
 * expiry, the account id and free-form keys. Each write commits synchronously. isValid combines
 * the token and the expiry to decide whether the account is authorized.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** 平台的授权数据库，每个平台名称和版本一个SharedPreferences */
public class PlatformDb {
	private final SharedPreferences db;

	public PlatformDb(Context context, String name, int version) {
		// For example, name "Evernote" and version 1 use the file
		// "cn_sharesdk_weibodb_Evernote_1".
		db = context.getSharedPreferences("cn_sharesdk_weibodb_" + name + "_" + version, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		// Returns null, not an empty string, for a key never written.
		return db.getString(key, null);
	}

	public void put(String key, String value) {
		// commit blocks until the value is on disk, so later reads from other threads see it.
		db.edit().putString(key, value).commit();
	}

	public String getToken() {
		return get("token");
	}

	public void putToken(String token) {
		put("token", token);
	}

	public void putTokenSecret(String secret) {
		put("secret", secret);
	}

	/** Absolute expiry time in milliseconds; 0 never expires. */
	public void putExpiresTime(long time) {
		db.edit().putLong("expiresTime", time).commit();
	}

	public String getWeiboId() {
		return get("weibo");
	}

	public void putWeiboId(String id) {
		put("weibo", id);
	}

	/** A token is stored and has not expired. */
	public boolean isValid() {
		String token = getToken();
		// An empty token counts the same as a missing one.
		if (token == null || token.length() <= 0) {
			return false;
		}
		long expires = db.getLong("expiresTime", 0);
		// An expiry of 0, or one never written, means the token never expires; otherwise it must
		// be later than now in milliseconds.
		return expires == 0 || expires > System.currentTimeMillis();
	}

	public void removeAccount() {
		// Clears every key, extra keys such as notestoreUrl included, not only the token.
		db.edit().clear().commit();
	}
}
