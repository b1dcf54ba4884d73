/*
 * Sends platform HTTP requests: form posts through HttpHelper, and raw streamed posts whose
 * response stream goes to a callback. One instance, created lazily on first use, is shared by
 * every caller.
 */
package cn.sharesdk.framework.a;

import cn.sharesdk.framework.http.HttpHelper;
import cn.sharesdk.framework.http.KeyValuePair;

import com.mob.tools.network.HTTPPart;
import com.mob.tools.network.RawNetworkCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** 平台的网络客户端 */
public class NetworkClient {
	private static NetworkClient instance;

	/**
	 * synchronized keeps two threads from each creating an instance on first use.
	 */
	public static synchronized NetworkClient getInstance() {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}

	/** 表单（或带文件的）POST，返回响应正文；状态码不是200时返回null */
	public String httpPost(String url, ArrayList<KeyValuePair> params, KeyValuePair file,
			ArrayList<KeyValuePair> headers, String tag, int platformId) {
		return HttpHelper.httpPost(url, params, file, headers);
	}

	/** 以part为正文POST，状态码200时把响应流交给callback；callback的异常交给调用者 */
	public void rawPost(String url, ArrayList<KeyValuePair> headers, HTTPPart part, RawNetworkCallback callback,
			String tag, int platformId) throws Throwable {
		// Each call opens its own connection and disconnects it in the outer finally, whatever
		// happens.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			for (KeyValuePair header : headers) {
				// Header values are cast to String, so a header with a non-String value throws
				// ClassCastException before anything is sent.
				conn.setRequestProperty(header.key, (String) header.value);
			}
			// Fixed-length mode sends the body without buffering it, so part.length() must equal
			// the bytes the stream yields exactly, or the request fails.
			conn.setFixedLengthStreamingMode(part.length());
			InputStream body = part.toInputStream();
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			// The body is copied in 8 KB chunks until the part's stream ends.
			for (int n = body.read(buf); n != -1; n = body.read(buf)) {
				out.write(buf, 0, n);
			}
			body.close();
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, redirects included, becomes a Throwable and the callback
			// is not called.
			if (status != 200) {
				throw new Throwable("HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				// The callback must consume the stream during this call, because it is closed
				// right after.
				callback.onResponse(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
