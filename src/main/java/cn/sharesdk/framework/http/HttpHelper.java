package cn.sharesdk.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 封装了Http请求功能
 */
public final class HttpHelper {
	
	public static String httpGet(String url, ArrayList<KeyValuePair> params) {
		return httpGet(url, params, null, null);
	}
	
	/**
	 * Values in params and headers must be Strings because each one is cast, while httpParams
	 * values may be any object and go straight into the request's HttpParams.
	 */
	public static String httpGet(String url, ArrayList<KeyValuePair> params, ArrayList<KeyValuePair> headers, ArrayList<KeyValuePair> httpParams) {
		try {
			// 添加URL参数
			if (params != null) {
				List<NameValuePair> parameters = new LinkedList<NameValuePair>();
				for (KeyValuePair pair : params) {
					parameters.add(new BasicNameValuePair(pair.key, (String) pair.value));
				}
				// format encodes each pair and joins the pairs with '&', so [("a","1"),("b","x
				// y")] gives "a=1&b=x+y" and the URL becomes "...?a=1&b=x+y"; an empty list gives
				// "" and leaves the URL unchanged.
				String param = URLEncodedUtils.format(parameters, "UTF-8");
				if (param.length() > 0) {
					url += "?" + param;
				}
			}
			HttpGet httpGet = new HttpGet(url);
			
			// 添加网络请求头
			if (headers != null) {
				for (KeyValuePair pair : headers) {
					httpGet.setHeader(pair.key, (String) pair.value);
				}
			}
			
			// 添加网络请求参数
			if (httpParams != null) {
				HttpParams parameters = new BasicHttpParams();
				for (KeyValuePair pair : httpParams) {
					parameters.setParameter(pair.key, pair.value);
				}
				httpGet.setParams(parameters);
			}
			
			HttpClient client = null;
			// The prefix check is case-sensitive, so every other URL, plain HTTP included, gets a
			// default client.
			if (url.startsWith("https://")) {
				client = createHttpsClient();
			} else {
				client = new DefaultHttpClient();
			}
			String result = null;
			try {
				HttpResponse resp = client.execute(httpGet);
				int status = resp.getStatusLine().getStatusCode();
				// Any other status leaves result null and the body is never read.
				if (status == 200) {
					HttpEntity entity = resp.getEntity();
					result = EntityUtils.toString(entity, "utf-8");
				}
			} finally {
				// This runs only after the body has been copied into a string, so shutting down
				// cannot cut off the response; it also releases the client built for this single
				// call.
				client.getConnectionManager().shutdown();
			}
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Builds a client whose scheme registry maps http to port 80 with plain sockets and https to
	 * port 443 with a TlsSocketFactory, and which uses HTTP/1.1 with UTF-8 as the content charset.
	 */
	private static HttpClient createHttpsClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and a null password initialises an empty store, and a
			// KeyStore cannot be used before it is loaded.
			trustStore.load(null, null);
			
			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));
			
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
			
			return new DefaultHttpClient(ccm, params);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public static String httpPost(String url, ArrayList<KeyValuePair> params, KeyValuePair file) {
		return httpPost(url, params, file, null);
	}
	
	public static String httpPost(String url, ArrayList<KeyValuePair> params, 
			KeyValuePair file, ArrayList<KeyValuePair> headers) {
		return httpPost(url, params, file, headers, null);
	}
	
	@SuppressWarnings("deprecation")
	public static String httpPost(String url, ArrayList<KeyValuePair> params, KeyValuePair file, 
			ArrayList<KeyValuePair> headers, ArrayList<KeyValuePair> httpParams) {
		try {
			HttpPost httpPost;
			// With a file the body is multipart/form-data; without one it is a URL-encoded form
			// built by newUrlEncodedPost.
			if(file != null) {
				httpPost = new HttpPost(url);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// Each request gets a fresh random boundary to separate the parts, and the whole
				// body, file bytes included, is held in baos until it is sent.
				String BOUNDARY = UUID.randomUUID().toString();
				// 添加表单参数
				if (params != null) {
					StringBuilder sb;
					for (KeyValuePair pair : params) {
						BasicNameValuePair basicNameValuePair = new BasicNameValuePair(pair.key, (String) pair.value);
						sb = new StringBuilder();
						// Each text field becomes one part: a boundary line, a disposition with
						// the field name, a blank line, then the value and CRLF.
						sb.append("--").append(BOUNDARY).append("\r\n");
						sb.append("content-disposition: form-data; name=\"").append(basicNameValuePair.getName()).append("\"\r\n\r\n");
						sb.append(basicNameValuePair.getValue()).append("\r\n");
						baos.write(sb.toString().getBytes("utf-8"));
					}
				}
				
				// 根据文件名找出其MIME类型。找不到时按扩展名判断，否则默认application/octet-stream
				httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(BOUNDARY).append("\r\n");
				// file.key names the form field and file.value is a local path, of which only the
				// last element is sent as the filename, so ("pic","/sdcard/a.png") yields
				// name="pic"; filename="a.png".
				File localFile = new File((String)file.value);
				sb.append("Content-Disposition: form-data; name=\"").append(file.key)
				  .append("\"; filename=\"").append(localFile.getName()).append("\"\r\n");
				String contentType = URLConnection.getFileNameMap().getContentTypeFor((String)file.value);
				// When the platform's file-name map knows no type, the lowercased path suffix
				// decides: "photo.JPG" ends with "jpg" and gets image/jpeg, while an unknown
				// suffix gets application/octet-stream.
				if (contentType == null || contentType.length() <= 0) {
					if (((String)file.value).toLowerCase().endsWith("jpg") 
							|| ((String)file.value).toLowerCase().endsWith("jpeg")) {
						contentType = "image/jpeg";
					} else if (((String)file.value).toLowerCase().endsWith("png")) {
						contentType = "image/png";
					} else if (((String)file.value).toLowerCase().endsWith("gif")) {
						contentType = "image/gif";
					} else {
						contentType = "application/octet-stream";
					}
				}
				sb.append("Content-Type: ").append(contentType).append("\r\n");
				sb.append("\r\n");
				baos.write(sb.toString().getBytes("utf-8"));
				FileInputStream fis = new FileInputStream((String)file.value);
				byte[] buf = new byte[1024];
				int off = fis.read(buf);
				// read returns -1 at end of file, which ends the loop.
				while (off > 0) {
					baos.write(buf, 0, off);
					off = fis.read(buf);
				}
				sb = new StringBuilder();
				// The closing delimiter is the boundary followed by "--", and the leading CRLF
				// ends the file data.
				sb.append("\r\n--").append(BOUNDARY).append("--\r\n");
				baos.write(sb.toString().getBytes("utf-8"));
				baos.flush();
				fis.close();
				baos.close();
				
				ByteArrayEntity entity = new ByteArrayEntity(baos.toByteArray());
				httpPost.setEntity(entity);
			}else{
				httpPost = newUrlEncodedPost(url, params);
			}
			
			// 添加头域
			if (headers != null) {
				for (KeyValuePair pair : headers) {
					httpPost.setHeader(pair.key, (String) pair.value);
				}
			}
			
			// 添加网络请求参数
			if (httpParams != null) {
				HttpParams parameters = new BasicHttpParams();
				for (KeyValuePair pair : httpParams) {
					parameters.setParameter(pair.key, pair.value);
				}
				httpPost.setParams(parameters);
			}
			HttpClient client = null;
			if (url.startsWith("https://")) {
				client = createHttpsClient();
			} else {
				client = new DefaultHttpClient();
			}
			try {
				HttpResponse resp = client.execute(httpPost);
				int status = resp.getStatusLine().getStatusCode();
				if (status == 200) {
					HttpEntity entity = resp.getEntity();
					return EntityUtils.toString(entity, "utf-8");
				}
				// A non-200 body is printed to standard output and then null is returned.
				if (resp.getEntity() != null) {
					System.out.println(EntityUtils.toString(resp.getEntity(), "utf-8"));
				}
				return null;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Without params the request has no entity; with ("a","1") and ("b","2") the body is "a=1&b=2"
	 * encoded as UTF-8.
	 */
	private static HttpPost newUrlEncodedPost(String url, ArrayList<KeyValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(url);
			// 添加POST数据
			if (params != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (KeyValuePair pair : params) {
					nameValuePairs.add(new BasicNameValuePair(pair.key, (String) pair.value));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
				httpPost.setEntity(entity);
			}
			
			return httpPost;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	// 不经包装地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is unchecked and erased, so the original throwable
		// propagates as it is; the RuntimeException return type only lets callers write throw
		// sneakyThrow(t), so the compiler sees the method end there.
		throw (T) thrown;
	}
	
}
