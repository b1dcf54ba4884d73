/*
 * Connects a ShareSDK platform to Evernote through one shared instance: it runs the OAuth 1.0a
 * sign-in, then builds Thrift binary requests by hand and posts them with NetworkClient. Sign-in
 * runs getAuthorizeUrl (which gets a temporary token through requestTempToken), then the web login
 * handled by WebviewClient, then requestAccessToken with the returned verifier. Later calls need
 * state set earlier: initNoteStore before any OAuth or user call, loadNoteStoreUrl before notebook
 * or note calls, and an access token in the platform's PlatformDb. Each Thrift call encodes with
 * ThriftEncoder, decodes the reply inside a RawNetworkCallback with ThriftReader and a parser, and
 * passes the parsed map out through a final HashMap.
 */
package cn.sharesdk.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.PlatformService;
import cn.sharesdk.framework.a.NetworkClient;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebViewClient;
import cn.sharesdk.framework.authorize.WebAuthorizeHelper;
import cn.sharesdk.framework.http.KeyValuePair;
import cn.sharesdk.framework.utils.OAuthSigner;
import cn.sharesdk.framework.utils.ShareSdkLog;

import com.mob.tools.network.ByteArrayPart;
import com.mob.tools.network.FilePart;
import com.mob.tools.network.MultiPart;
import com.mob.tools.network.RawNetworkCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import lombok.SneakyThrows;

/** Evernote平台接口处理类 */
@SuppressWarnings("unchecked")
public class EvernoteService extends PlatformService {
	/**
	 * Shared by every caller of getInstance, so the OAuth signer, note store and store URL below
	 * are process-wide state.
	 */
	private static EvernoteService instance;
	/**
	 * Carries the consumer, the current token and the callback used to sign both OAuth requests.
	 */
	private OAuthSigner oauth;
	/**
	 * Supplies the OAuth endpoints, the authorize URL and the user service URL; it stays null
	 * until initNoteStore runs.
	 */
	private NoteStoreClient noteStore;
	/**
	 * Thrift endpoint for notebook and note calls, filled by loadNoteStoreUrl.
	 */
	private String noteStoreUrl;

	/**
	 * Builds the instance from the first platform passed; later calls return that same instance
	 * and ignore their argument.
	 */
	public static EvernoteService getInstance(Platform platform) {
		if (instance == null) {
			instance = new EvernoteService(platform);
		}
		return instance;
	}

	private EvernoteService(Platform platform) {
		super(platform);
		oauth = new OAuthSigner();
	}

	public void loadNoteStoreUrl(PlatformDb db) {
		// String.valueOf turns a missing entry into the four-letter text "null", not a null
		// reference.
		noteStoreUrl = String.valueOf(db.get("notestoreUrl"));
	}

	/** 初始化NoteStoreClient对象 */
	public void initNoteStore(String endServer) {
		noteStore = new NoteStoreClient(endServer);
	}

	/** 填充令牌、秘钥信息 */
	public void setOauthToken(String oauth_token, String oauth_token_secret) {
		// The callback given here is what getRedirectUri returns and what requestTempToken sends
		// as oauth_callback.
		oauth.setConsumer(oauth_token, oauth_token_secret, "en-oauth://callback");
	}

	public void authorize(AuthorizeListener listener) {
		startWebAuthorize(listener);
	}

	@Override
	public String getAuthorizeUrl() {
		// Any failure while getting the temporary token is logged and ends as a null URL, as does
		// a reply without an oauth_token.
		HashMap<String, String> requestMap = null;

		try {
			requestMap = requestTempToken();
		} catch (Throwable t) {
            ShareSdkLog.getSharedLogger().w(t);
		}

		if (requestMap == null) {
			return null;
		}

		String oauth_token = requestMap.get("oauth_token");
		if (TextUtils.isEmpty(oauth_token)) {
			return null;
		}

		String oauth_token_secret = requestMap.get("oauth_token_secret");
		// Keeping the temporary token and secret lets requestAccessToken send it as oauth_token
		// and sign with its secret.
		oauth.setToken(oauth_token, oauth_token_secret);
		// 向Evernote申请临时令牌的请求成功后，就可以转向用户登录及授权界面，等待用户登录，成功后会回调客户端
		return noteStore.getAuthorizeUrl(oauth_token);
	}

	/** 返回授权处理的WebviewClient */
	@Override
	public AuthorizeWebViewClient getAuthorizeWebviewClient(WebAuthorizeHelper webAuthorize) {
		return new WebviewClient(webAuthorize);
	}

	/** 返回当前平台的回调地址 */
	@Override
	public String getRedirectUri() {
		return oauth.getValues().callback;
	}

	/**
	 * 向Evernote申请临时令牌
	 * 
	 * @return 申请结果
	 */
	public HashMap<String, String> requestTempToken() {
		String getTempTokenUrl = noteStore.getRequestTokenUrl();
		// Put here Evernote parameters
		ArrayList<KeyValuePair> postParams = new ArrayList<KeyValuePair>();
		postParams.add(new KeyValuePair("oauth_callback", getRedirectUri()));

		// Clears any earlier token so this request is signed with the consumer credentials alone.
		oauth.setToken(null, null);
		ArrayList<KeyValuePair> authParams = oauth.getOAuthParams(getTempTokenUrl, postParams);
		ArrayList<KeyValuePair> authHeaders = oauth.getAuthorizationHeader(authParams);
		String requestResult = NetworkClient.getInstance().httpPost(getTempTokenUrl, postParams, null, authHeaders, "/oauth", getPlatformId());

		if (requestResult == null) {
			return null;
		}
		// Splits a form-encoded reply: "oauth_token=a&oauth_token_secret=b" gives two entries.
		// Values are kept raw here, a pair like "x=" has no value part and is dropped, and a value
		// containing '=' keeps only the text before it.
		String[] pairs = requestResult.split("&");
		HashMap<String, String> resultMap = new HashMap<String, String>();
		for (String s : pairs) {
			if (s != null) {
				String[] pair = s.split("=");
				if (pair.length >= 2) {
					resultMap.put(pair[0], pair[1]);
				}
			}
		}

		return resultMap;
	}

	/**
	 * 授权成功后，根据授权回执的验证码向Evernote获取访问令牌
	 * 
	 * @param verifier
	 *            Evernote返回的验证码
	 * @return 解析后的返回参数
	 */
	@SneakyThrows
	public HashMap<String, String> requestAccessToken(String verifier) {
		// A null or empty verifier fails before any network call. @SneakyThrows lets the checked
		// exception from URLDecoder escape without a throws clause.
		if (TextUtils.isEmpty(verifier)) {
			throw new NullPointerException("Must provide a valid string as verifier");
		}

		String tokenUrl = noteStore.getAccessTokenUrl();
		ArrayList<KeyValuePair> postParams = new ArrayList<KeyValuePair>();
		postParams.add(new KeyValuePair("oauth_token", oauth.getValues().token));
		postParams.add(new KeyValuePair("oauth_verifier", verifier));

		ArrayList<KeyValuePair> authParams = oauth.getOAuthParams(tokenUrl, postParams);
		ArrayList<KeyValuePair> authHeaders = oauth.getAuthorizationHeader(authParams);
		String requestResult = NetworkClient.getInstance().httpPost(tokenUrl, postParams, null, authHeaders, "/oauth", getPlatformId());
		if (requestResult == null) {
			return null;
		}

		String[] pairs = requestResult.split("&");
		HashMap<String, String> resultMap = new HashMap<String, String>();
		for (String s : pairs) {
			if (s != null) {
				String[] pair = s.split("=");
				if (pair.length >= 2) {
					// Unlike the temporary-token reply, values are URL-decoded here, so "S%3Ds1"
					// is stored as "S=s1".
					String value = URLDecoder.decode(pair[1], "utf-8");
					resultMap.put(pair[0], value);
				}
			}
		}

		return resultMap;
	}

	/**
	 * 向evernote获取用户信息
	 * 
	 * @param context
	 *            上下文
	 * @param userId
	 *            userId是否为null，决定了是向谁发送请求。如果userId为null，则向用户本人发送请求；否则为公共信息的请求
	 * @return 返回用户信息
	 */
	public HashMap<String, Object> getUserInfo(Context context, String userId) throws Throwable {
		// 创建ThriftInputSteam，发送通信
		String serverUrl = noteStore.getServiceUrl();
		// User calls go to the user service path under the note store's service URL, not to
		// noteStoreUrl.
		serverUrl += "/edam/user";

		ThriftEncoder encoder = new ThriftEncoder();
		// The sequence id is kept so reader.read can match the reply to this request.
		final int seqId = encoder.getSeqId();
		// 组合二进制数据
		ByteArrayPart bap = new ByteArrayPart();
		// A null userId asks for the signed-in user, with the stored access token as argument 1;
		// otherwise the public profile is requested with userId as argument 1. Both messages end
		// with a single field stop.
		if (userId == null) {
			bap.append(encoder.writeMessageBegin("getUser", 1));
			bap.append(encoder.writeFieldBegin(11, 1));
			bap.append(encoder.writeString(platform.getDb().getToken()));
			bap.append(encoder.writeFieldStop());
		} else {
			bap.append(encoder.writeMessageBegin("getPublicUserInfo", 1));
			bap.append(encoder.writeFieldBegin(11, 1));
			bap.append(encoder.writeString(userId));
			bap.append(encoder.writeFieldStop());
		}

		ArrayList<KeyValuePair> headParams = new ArrayList<KeyValuePair>();
		headParams.add(new KeyValuePair("Content-Type", "application/x-thrift"));
		headParams.add(new KeyValuePair("Cache-Control", "no-transform"));
		headParams.add(new KeyValuePair("Accept", "application/x-thrift"));
		headParams.add(new KeyValuePair("User-Agent", buildUserAgent(context)));

		final HashMap<String, HashMap<String, Object>> result = new HashMap<String, HashMap<String, Object>>();

		// The callback is the only place that fills result, so the method returns null unless a
		// reply was parsed and stored under "user".
		NetworkClient.getInstance().rawPost(serverUrl, headParams, bap, new RawNetworkCallback() {
			public void onResponse(InputStream in) throws Throwable {
				ThriftReader reader = new ThriftReader();
				reader.read(in, seqId);

				int parseType = reader.getMessageType();
				if (parseType == 3) { // 返回异常提示信息
					throw new Throwable(reader.getErrorMessage());
				}

				UserParser parser = new UserParser(reader);
				HashMap<String, Object> map = parser.parse();
				result.put("user", map);
			}
		}, "/edam/user", getPlatformId());

		return result.size() > 0 ? result.get("user") : null;
	}

	/** 创建发送请求所需的User Agent */
	private String buildUserAgent(Context context) {
		// Produces text such as "com.example.app Android/12 (en_US); Android/13; SomeModel/33;".
		// Any failure, such as the package not being found, is logged and returns null, which is
		// then sent as the User-Agent value.
		try {
			String packageName = context.getPackageName();
			StringBuffer buf = new StringBuffer();
			buf.append(packageName);
			buf.append(" Android/");
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
			buf.append(pInfo.versionCode);

			Locale defaultLocale = Locale.getDefault();
			if (defaultLocale == null) {
				buf.append(" (").append(Locale.US).append(");");
			} else {
				buf.append(" (").append(defaultLocale.toString()).append("); ");
			}
			buf.append("Android/").append(Build.VERSION.RELEASE).append("; ");
			buf.append(Build.MODEL).append("/").append(Build.VERSION.SDK_INT).append(";");

			return buf.toString();
		} catch (Throwable t) {
            ShareSdkLog.getSharedLogger().w(t);
			return null;
		}
	}

	/**
	 * 创建笔记
	 * 
	 * @param context
	 *            上下文
	 * @param stack
	 *            笔记分类的父分组
	 * @param notebookName
	 *            指定笔记的父分类的名称
	 * @param title
	 *            笔记标题
	 * @param resources
	 *            笔记正文资源的信息集合
	 * @param tags
	 *            笔记标签
	 * @param forceStartApp
	 *            保留参数，当前未使用
	 * @return 最终创建的笔记的完整信息
	 */
	public HashMap<String, Object> createNote(Context context, String stack, String notebookName, String title,
			ArrayList<ResourceData<?>> resources, String[] tags, boolean forceStartApp) throws Throwable {
		HashMap<String, Object> notebook = null;

		// 如果没有给出笔记所属的分类的名称，就由Evernote服务器自动选择并指定
		if (notebookName != null) {
			// 使用NoteStoreUrl查询数据
			notebook = findNotebook(context, notebookName);
			// Resolves the notebook by exact name and creates it when absent; a null notebookName
			// skips both and leaves the notebook choice to the server.
			if (notebook == null) {
				notebook = createNotebook(context, notebookName, stack);
			}
		}

		// 读取和构造正文内容
		ArrayList<HashMap<String, Object>> resList = new ArrayList<HashMap<String, Object>>();
		// Fills resList with one metadata map per File resource as a side effect; the resource
		// list written below depends on it.
		final String content = buildNoteContent(resources, resList);

		// 创建ThriftInputSteam，发送通信
		String serverUrl = noteStoreUrl;

		ThriftEncoder encoder = new ThriftEncoder();
		final int seqId = encoder.getSeqId();
		// 组合二进制数据
		MultiPart mpPart = new MultiPart();
		ByteArrayPart bap = new ByteArrayPart();
		// Argument 1 is the access token; argument 2 is the note struct with title (field 2), ENML
		// content (3), notebook guid (11), resources list (13) and tags list (15). Each field is
		// optional except content, which is always non-null here.
		bap.append(encoder.writeMessageBegin("createNote", 1));
		bap.append(encoder.writeFieldBegin(11, 1));
		bap.append(encoder.writeString(platform.getDb().getToken()));
		bap.append(encoder.writeFieldBegin(12, 2));
		{
			if (title != null) {
				bap.append(encoder.writeFieldBegin(11, 2));
				bap.append(encoder.writeString(title));
			}
			if (content != null) {
				bap.append(encoder.writeFieldBegin(11, 3));
				bap.append(encoder.writeString(content));
			}

			if (notebook != null) {
				bap.append(encoder.writeFieldBegin(11, 11));
				bap.append(encoder.writeString(String.valueOf(notebook.get("guid"))));
			}

			// Bytes written so far are handed to mpPart first so each file can stream as its own
			// part between encoded bytes; a fresh buffer then collects everything after the list.
			if (resList != null && resList.size() > 0) {
				bap.append(encoder.writeFieldBegin(15, 13));
				bap.append(encoder.writeListBegin(12, resList.size()));
				mpPart.append(bap);

				for (HashMap<String, Object> res : resList) {
					appendResource(res, mpPart, encoder);
				}

				bap = new ByteArrayPart();
			}

			if (tags != null && tags.length > 0) {
				bap.append(encoder.writeFieldBegin(15, 15));
				bap.append(encoder.writeListBegin(11, tags.length));

				for (String tag : tags) {
					bap.append(encoder.writeString(tag));
				}
			}

			// The first field stop closes the note struct; the one after the block closes the
			// argument list.
			bap.append(encoder.writeFieldStop());
		}
		bap.append(encoder.writeFieldStop());
		mpPart.append(bap);

		ArrayList<KeyValuePair> headParams = new ArrayList<KeyValuePair>();
		headParams.add(new KeyValuePair("Content-Type", "application/x-thrift"));
		headParams.add(new KeyValuePair("Cache-Control", "no-transform"));
		headParams.add(new KeyValuePair("Accept", "application/x-thrift"));
		headParams.add(new KeyValuePair("User-Agent", buildUserAgent(context)));

		final HashMap<String, HashMap<String, Object>> result = new HashMap<String, HashMap<String, Object>>();

		NetworkClient.getInstance().rawPost(serverUrl, headParams, mpPart, new RawNetworkCallback() {
			public void onResponse(InputStream in) throws Throwable {
				ThriftReader reader = new ThriftReader();
				reader.read(in, seqId);

				int parseType = reader.getMessageType();
				if (parseType == 3) { // 返回异常提示信息
					throw new Throwable(reader.getErrorMessage());
				}

				NoteParser parser = new NoteParser(reader);
				HashMap<String, Object> map = parser.parse();
				result.put("note", map);
			}
		}, serverUrl, getPlatformId());

		return result.size() > 0 ? result.get("note") : null;
	}

	/**
	 * 分享笔记
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            分享结果监听器
	 * @param stack
	 *            笔记分类的父分组
	 * @param notebookName
	 *            指定笔记的父分类的名称
	 * @param title
	 *            笔记标题
	 * @param resources
	 *            笔记正文资源的信息集合
	 * @param tags
	 *            笔记标签
	 * @param forceStartApp
	 *            保留参数，当前未使用
	 */
	public void shareNote(Context context, PlatformActionListener listener, String stack, String notebookName,
			String title, ArrayList<ResourceData<?>> resources, String[] tags, boolean forceStartApp) {
		// No note is sent here: only the notebook guid is resolved, creating the notebook when
		// missing, and the note data goes to CreateNoteDialog.
		try {
			String notebookGuid = null;
			if (notebookName != null) {
				// 使用NoteStoreUrl查询数据
				HashMap<String, Object> notebook = findNotebook(context, notebookName);
				if (notebook == null) {
					notebook = createNotebook(context, notebookName, stack);
				}
				if (notebook != null) {
					Object objGuid = notebook.get("guid");
					if (objGuid != null) {
						notebookGuid = String.valueOf(objGuid);
					}
				}
			}

			CreateNoteDialog dialog = new CreateNoteDialog();
			dialog.init(platform, listener);
			dialog.setNoteInfo(notebookGuid, title, resources, tags);
			dialog.show(platform.getContext(), null);
		} catch (Throwable t) {
			// Every failure is reported as a share error; with a null listener it is silently dropped.
			if (listener != null) {
				listener.onError(platform, Platform.ACTION_SHARE, t);
			}
		}
	}

	/** 查找分类 */
	private HashMap<String, Object> findNotebook(Context context, final String notebookName) throws Throwable {
		// Lists every notebook for the token and keeps the first whose name equals notebookName
		// exactly, so a case difference counts as no match.
		if (notebookName == null) {
			return null;
		}

		String serverUrl = noteStoreUrl;

		ThriftEncoder encoder = new ThriftEncoder();
		final int seqId = encoder.getSeqId();
		// 组合二进制数据
		ByteArrayPart bap = new ByteArrayPart();

		bap.append(encoder.writeMessageBegin("listNotebooks", 1));
		bap.append(encoder.writeFieldBegin(11, 1));
		bap.append(encoder.writeString(platform.getDb().getToken()));
		bap.append(encoder.writeFieldStop());

		ArrayList<KeyValuePair> headParams = new ArrayList<KeyValuePair>();
		headParams.add(new KeyValuePair("Content-Type", "application/x-thrift"));
		headParams.add(new KeyValuePair("Cache-Control", "no-transform"));
		headParams.add(new KeyValuePair("Accept", "application/x-thrift"));
		headParams.add(new KeyValuePair("User-Agent", buildUserAgent(context)));

		final HashMap<String, HashMap<String, Object>> result = new HashMap<String, HashMap<String, Object>>();

		NetworkClient.getInstance().rawPost(serverUrl, headParams, bap, new RawNetworkCallback() {
			public void onResponse(InputStream in) throws Throwable {
				ThriftReader reader = new ThriftReader();
				reader.read(in, seqId);

				int parseType = reader.getMessageType();
				if (parseType == 3) { // 返回异常提示信息
					throw new Throwable(reader.getErrorMessage());
				}

				NotebookListParser parser = new NotebookListParser(reader);
				ArrayList<HashMap<String, Object>> folderList = parser.parse();
				String name = null;
				for (HashMap<String, Object> notebook : folderList) {
					name = String.valueOf(notebook.get("name"));
					if (notebookName.equals(name)) {
						result.put("notebook", notebook);
						break;
					}
				}
			}
		}, serverUrl, getPlatformId());

		// An empty result covers both a failed call and a list with no match; either way null is
		// returned.
		if (result.size() <= 0) {
			return null;
		}

		if (!result.containsKey("notebook")) {
			return null;
		}

		return result.get("notebook");
	}

	/** 创建分类 */
	private HashMap<String, Object> createNotebook(Context context, String notebookName, String stack) throws Throwable {
		if (notebookName == null) {
			return null;
		}

		String serverUrl = noteStoreUrl;

		ThriftEncoder encoder = new ThriftEncoder();
		final int seqId = encoder.getSeqId();
		// 组合二进制数据
		ByteArrayPart bap = new ByteArrayPart();

		// The notebook struct carries the name as field 2 and, only when stack is non-null, the
		// stack as field 12.
		bap.append(encoder.writeMessageBegin("createNotebook", 1));
		bap.append(encoder.writeFieldBegin(11, 1));
		bap.append(encoder.writeString(platform.getDb().getToken()));
		bap.append(encoder.writeFieldBegin(12, 2));
		{
			bap.append(encoder.writeFieldBegin(11, 2));
			bap.append(encoder.writeString(notebookName));

			if (stack != null) {
				bap.append(encoder.writeFieldBegin(11, 12));
				bap.append(encoder.writeString(stack));
			}

			bap.append(encoder.writeFieldStop());
		}
		bap.append(encoder.writeFieldStop());

		ArrayList<KeyValuePair> headParams = new ArrayList<KeyValuePair>();
		headParams.add(new KeyValuePair("Content-Type", "application/x-thrift"));
		headParams.add(new KeyValuePair("Cache-Control", "no-transform"));
		headParams.add(new KeyValuePair("Accept", "application/x-thrift"));
		headParams.add(new KeyValuePair("User-Agent", buildUserAgent(context)));

		final HashMap<String, HashMap<String, Object>> result = new HashMap<String, HashMap<String, Object>>();

		NetworkClient.getInstance().rawPost(serverUrl, headParams, bap, new RawNetworkCallback() {
			public void onResponse(InputStream in) throws Throwable {
				ThriftReader reader = new ThriftReader();
				reader.read(in, seqId);

				int parseType = reader.getMessageType();
				if (parseType == 3) { // 返回异常提示信息
					throw new Throwable(reader.getErrorMessage());
				}

				NotebookParser parser = new NotebookParser(reader);
				HashMap<String, Object> map = parser.parse();
				result.put("notebook", map);
			}
		}, serverUrl, getPlatformId());

		return result.size() > 0 ? result.get("notebook") : null;
	}

	/** 构造正文内容数据 */
	private String buildNoteContent(ArrayList<ResourceData<?>> resources, ArrayList<HashMap<String, Object>> resList)
			throws IOException, NoSuchAlgorithmException {
		// Wraps the resources in an ENML document with one paragraph each: strings are
		// HTML-escaped, files become media tags, and values of other types leave an empty
		// paragraph.
		StringBuilder content = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
		if (resources != null) {
			for (ResourceData<?> res : resources) {
				content.append("<p>");
				if (res.value instanceof String) {
					content.append(TextUtils.htmlEncode(String.valueOf(res.value)));
				} else if (res.value instanceof File) {
					File file = (File) res.value;
					FileInputStream fin = new FileInputStream(file);
					BufferedInputStream bin = new BufferedInputStream(fin);
					// The same body hash goes into the media tag and into the resource struct from
					// appendResource, which links the tag to the uploaded file.
					byte[] bodyHash = ResourceData.computeHash(bin);
					bin.close();

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("bodyHash", bodyHash);
					// The int cast wraps for files of 2 GiB or more.
					map.put("size", (int) file.length());
					map.put("mBodyFile", file);
					// MIME type is guessed from the file name, falling back to
					// application/octet-stream when no mapping is known.
					String mime = URLConnection.getFileNameMap().getContentTypeFor(file.getAbsolutePath());
					if (mime == null || mime.length() <= 0) {
						mime = "application/octet-stream";
					}
					map.put("mime", mime);
					map.put("fileName", file.getName());

					resList.add(map);
					content.append(ResourceData.buildMediaTag(bodyHash, mime));
				}
				content.append("</p>");
			}
		}
		content.append("</en-note>");

		return content.toString();
	}

	/** 将资源消息增加到请求中 */
	private void appendResource(HashMap<String, Object> res, MultiPart mpPart, ThriftEncoder encoder) throws Throwable {
		// Writes one list element: the data struct (field 3) with bodyHash (1), size (2) and body
		// (3), then mime (4) and an attributes struct (11) holding fileName (10). Three field
		// stops close data, attributes and the resource, in that order.
		ByteArrayPart bap = new ByteArrayPart();

		bap.append(encoder.writeFieldBegin(12, 3));
		{
			bap.append(encoder.writeFieldBegin(11, 1));
			bap.append(encoder.writeBinary((byte[]) res.get("bodyHash")));

			bap.append(encoder.writeFieldBegin(8, 2));
			bap.append(encoder.writeI32((Integer) res.get("size")));

			bap.append(encoder.writeFieldBegin(11, 3));
			mpPart.append(bap);
			File file = (File) res.get("mBodyFile");
			// The body's length prefix is the file length, and the FilePart that follows streams
			// the file bytes themselves.
			bap.append(encoder.writeI32((int) file.length()));

			FilePart fp = new FilePart();
			fp.setFile(file);
			mpPart.append(fp);
			bap = new ByteArrayPart();

			bap.append(encoder.writeFieldStop());

			bap.append(encoder.writeFieldBegin(11, 4));
			bap.append(encoder.writeString(String.valueOf(res.get("mime"))));

			bap.append(encoder.writeFieldBegin(12, 11));
			{
				bap.append(encoder.writeFieldBegin(11, 10));
				bap.append(encoder.writeString(String.valueOf(res.get("fileName"))));

				bap.append(encoder.writeFieldStop());
			}
		}

		bap.append(encoder.writeFieldStop());

		mpPart.append(bap);
	}

	/** 判断印象笔记客户端是否存在 */
	public boolean canCreateNote() {
		// Returns true only if some installed activity resolves the Evernote create-note intent
		// action.
		Intent checkIntent = new Intent("com.evernote.action.CREATE_NEW_NOTE");
		PackageManager packageManager = platform.getContext().getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveActivity(checkIntent, 0);
		return resolveInfo != null;
	}
}
