/*
 * Finishes Evernote web authorization on a background thread after the page redirects back. It
 * exchanges the verifier through the platform's Evernote service, writes the access token, its
 * secret, the NoteStore URL, the user id and any expiry to the platform db, and only then tells
 * the listener. Listener callbacks arrive on that background thread.
 */
package cn.sharesdk.evernote;

import android.net.Uri;
import android.os.Bundle;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebViewClient;
import cn.sharesdk.framework.authorize.WebAuthorizeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Evernote授权页面的客户端：从回调地址取得oauth_verifier，换取访问令牌，把令牌、NoteStore地址和
 * 用户id存入平台的数据库，再通知授权监听器。没有oauth_verifier表示用户拒绝了授权。
 */
public class WebviewClient extends AuthorizeWebViewClient {

	public WebviewClient(WebAuthorizeHelper webAuthorize) {
		super(webAuthorize);
	}

	protected void onComplete(final String url) {
		final AuthorizeListener listener = webAuthorize.getAuthorizeListener();
		// The token exchange is a network call, so it runs off the thread that delivered the
		// redirect.
		new Thread() {
			public void run() {
				try {
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					if (verifier == null) {
						listener.onCancel();
						return;
					}
					EvernoteService service = (EvernoteService) webAuthorize.getService();
					HashMap<String, String> res = service.requestAccessToken(verifier);
					// An answer without oauth_token counts as a failure, so nothing is written to
					// the db.
					if (res == null || res.get("oauth_token") == null) {
						throw new Throwable("Evernote gave no access token");
					}
					PlatformDb db = service.getPlatform().getDb();
					db.putToken(res.get("oauth_token"));
					db.putTokenSecret(res.get("oauth_token_secret"));
					db.put("notestoreUrl", res.get("edam_noteStoreUrl"));
					// The Evernote user id goes into the db's "weibo" slot, which the framework
					// uses as the account id.
					db.putWeiboId(res.get("edam_userId"));
					if (res.get("edam_expires") != null) {
						// The expiry must be a decimal number of milliseconds; anything else
						// throws NumberFormatException and ends in onError after the token has
						// already been stored.
						db.putExpiresTime(Long.parseLong(res.get("edam_expires")));
					}
					// Runs after every value, notestoreUrl included, has been written to the db it
					// receives.
					service.loadNoteStoreUrl(db);

					Bundle values = new Bundle();
					// Every response pair is copied as a string, so the listener sees the raw
					// oauth and edam keys.
					for (Map.Entry<String, String> entry : res.entrySet()) {
						values.putString(entry.getKey(), entry.getValue());
					}
					listener.onComplete(values);
				} catch (Throwable t) {
					// Any failure, including one from the service call, reaches onError;
					// onComplete is then never called.
					listener.onError(t);
				}
			}
		}.start();
	}
}
