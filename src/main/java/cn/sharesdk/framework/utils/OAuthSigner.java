/*
 * Produces OAuth 1.0a HMAC-SHA1 parameters for POST requests. setConsumer and setToken fill one
 * shared OAuthValues. getOAuthParams signs those values together with the POST parameters into an
 * oauth_* list, and getAuthorizationHeader renders that list as a single Authorization header.
 * setConsumer has to come before signing; setToken is optional.
 */
package cn.sharesdk.framework.utils;

import android.util.Base64;

import cn.sharesdk.framework.http.KeyValuePair;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** OAuth 1.0a (RFC 5849)签名，方法为HMAC-SHA1，请求方法为POST */
public class OAuthSigner {
	/** 签名用的值：应用key和secret，令牌和令牌secret，回调地址 */
	public static class OAuthValues {
		public String consumerKey;
		public String consumerSecret;
		public String token;
		public String tokenSecret;
		public String callback;
	}

	private final OAuthValues values = new OAuthValues();
	private final SecureRandom random = new SecureRandom();

	public void setConsumer(String consumerKey, String consumerSecret, String callback) {
		values.consumerKey = consumerKey;
		values.consumerSecret = consumerSecret;
		values.callback = callback;
	}

	public void setToken(String token, String tokenSecret) {
		values.token = token;
		values.tokenSecret = tokenSecret;
	}

	public OAuthValues getValues() {
		return values;
	}

	/** 对url及其POST参数签名，返回oauth_*参数（含oauth_signature） */
	public ArrayList<KeyValuePair> getOAuthParams(String url, ArrayList<KeyValuePair> postParams) {
		ArrayList<KeyValuePair> oauth = new ArrayList<KeyValuePair>();
		oauth.add(new KeyValuePair("oauth_consumer_key", values.consumerKey));
		// A random nonce and a timestamp in seconds make each call's signature different, even for
		// identical requests.
		oauth.add(new KeyValuePair("oauth_nonce", Long.toHexString(random.nextLong())));
		oauth.add(new KeyValuePair("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new KeyValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		// With no token, oauth_token is left out, and the missing token secret encodes as empty in
		// the key.
		if (values.token != null) {
			oauth.add(new KeyValuePair("oauth_token", values.token));
		}
		oauth.add(new KeyValuePair("oauth_version", "1.0"));

		ArrayList<String> pairs = new ArrayList<String>();
		for (KeyValuePair p : oauth) {
			// Keys and values are percent-encoded before sorting, as the signature base needs;
			// every value is cast to String.
			pairs.add(encode(p.key) + "=" + encode((String) p.value));
		}
		if (postParams != null) {
			for (KeyValuePair p : postParams) {
				pairs.add(encode(p.key) + "=" + encode((String) p.value));
			}
		}
		// The whole encoded "key=value" strings are sorted lexicographically.
		Collections.sort(pairs);
		StringBuilder params = new StringBuilder();
		for (String pair : pairs) {
			params.append(params.length() > 0 ? "&" : "").append(pair);
		}
		String base = "POST&" + encode(url) + "&" + encode(params.toString());
		// oauth_signature is appended only after signing, so it never appears in its own base
		// string; the list keeps insertion order for the header.
		oauth.add(new KeyValuePair("oauth_signature", sign(base, values.consumerSecret, values.tokenSecret)));
		return oauth;
	}

	/** oauth_*参数组成的Authorization请求头 */
	public ArrayList<KeyValuePair> getAuthorizationHeader(ArrayList<KeyValuePair> oauthParams) {
		StringBuilder header = new StringBuilder("OAuth ");
		for (int i = 0; i < oauthParams.size(); i++) {
			KeyValuePair p = oauthParams.get(i);
			header.append(i > 0 ? ", " : "").append(encode(p.key)).append("=\"").append(encode((String) p.value)).append('"');
		}
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		headers.add(new KeyValuePair("Authorization", header.toString()));
		return headers;
	}

	/** HMAC-SHA1 of the base string, keyed by the encoded secrets, in Base64 */
	public static String sign(String base, String consumerSecret, String tokenSecret) {
		try {
			// The key is encodedConsumerSecret&encodedTokenSecret; with no token secret it ends in
			// a bare "&".
			String key = encode(consumerSecret) + "&" + encode(tokenSecret);
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA1"));
			// NO_WRAP keeps the Base64 text on one line so it can go into a header value.
			return Base64.encodeToString(mac.doFinal(base.getBytes("utf-8")), Base64.NO_WRAP);
		} catch (Throwable t) {
			// Checked failures, such as an unknown algorithm or charset, are rethrown unchecked.
			throw new RuntimeException(t);
		}
	}

	/** RFC 3986 percent encoding; null encodes as empty */
	public static String encode(String s) {
		try {
			// URLEncoder does form encoding, so the replaces adjust it: "+" becomes %20, "*" is
			// escaped and %7E goes back to "~". Example: "a b*~" becomes a%20b%2A~.
			return s == null ? "" : URLEncoder.encode(s, "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
}
