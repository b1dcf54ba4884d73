// Stand-in for the Evernote service, which can't be reached here: on 127.0.0.1 it answers the OAuth
// 1.0a temporary and access token requests (checking their HMAC-SHA1 signatures), redirects the
// authorize page to the callback with a verifier, and serves UserStore.getUser/getPublicUserInfo and
// NoteStore.listNotebooks/createNotebook/createNote over Thrift's binary protocol with evernote-api's
// EDAM types, keeping what it is sent and answering from it.
package standin;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class EvernoteServer {
	public static final String CONSUMER_KEY = "sharelib-test";
	public static final String CONSUMER_SECRET = "consumer-secret";

	public final String url;
	public final User user = new User();
	public final List<Notebook> notebooks = new ArrayList<>();
	public final List<Note> notes = new ArrayList<>();
	public String accessToken;

	private final HttpServer server;
	/** temporary token: its secret, callback and, once the user authorized, its verifier */
	private final Map<String, String[]> tempTokens = new HashMap<>();

	private EvernoteServer() throws IOException {
		// This stub listens only on the loopback address at a free port, unlike Evernote, which is
		// reached at its own public hosts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		user.setId(4711);
		user.setUsername("neo");
		user.setName("Thomas Anderson");
		user.setEmail("neo@example.org");
		user.setShardId("s1");
		server.createContext("/oauth", ex -> reply(ex, oauth(ex)));
		server.createContext("/OAuth.action", this::authorizePage);
		server.createContext("/edam/", this::thrift);
		server.start();
	}

	public static EvernoteServer start() throws IOException {
		return new EvernoteServer();
	}

	public void stop() {
		server.stop(0);
	}

	/** What the authorize page redirects the WebView to: the callback with a verifier. */
	public String redirectOf(String authorizeUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(authorizeUrl).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.getResponseCode();
		return conn.getHeaderField("Location");
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static void parse(String text, String sep, Map<String, List<String>> into) {
		for (String pair : text.split(sep)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String v = pair.substring(eq + 1).trim();
				if (v.startsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				into.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	private synchronized String oauth(HttpExchange ex) throws IOException {
		Map<String, List<String>> form = new HashMap<>();
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&", form);
		Map<String, List<String>> header = new HashMap<>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("OAuth ")) {
			return null;
		}
		parse(auth.substring(6), ",", header);
		String token = header.containsKey("oauth_token") ? header.get("oauth_token").get(0) : null;
		String[] temp = token == null ? null : tempTokens.get(token);
		if (!CONSUMER_KEY.equals(first(header, "oauth_consumer_key")) || (token != null && temp == null)
				|| !signature(header, form, temp == null ? "" : temp[0]).equals(first(header, "oauth_signature"))) {
			return null;
		}
		if (temp == null) {
			String newToken = "temp" + UUID.randomUUID().toString().replace("-", "");
			tempTokens.put(newToken, new String[] {UUID.randomUUID().toString(), first(form, "oauth_callback"), null});
			return "oauth_token=" + newToken + "&oauth_token_secret=" + tempTokens.get(newToken)[0] + "&oauth_callback_confirmed=true";
		}
		if (temp[2] == null || !temp[2].equals(first(form, "oauth_verifier"))) {
			return null;
		}
		tempTokens.remove(token);
		accessToken = "S=s1:U=" + user.getId() + ":E=" + UUID.randomUUID();
		return "oauth_token=" + enc(accessToken) + "&oauth_token_secret=&edam_shard=s1&edam_userId=" + user.getId()
				+ "&edam_expires=" + (System.currentTimeMillis() + 86400000L) + "&edam_noteStoreUrl=" + enc(url + "/edam/note/s1")
				+ "&edam_webApiUrlPrefix=" + enc(url + "/shard/s1/");
	}

	private static String first(Map<String, List<String>> map, String key) {
		return map.containsKey(key) ? map.get(key).get(0) : null;
	}

	private String signature(Map<String, List<String>> header, Map<String, List<String>> form, String tokenSecret) {
		TreeSet<String> pairs = new TreeSet<>((a, b) -> a.compareTo(b) != 0 ? a.compareTo(b) : 1);
		for (Map<String, List<String>> source : List.of(header, form)) {
			source.forEach((k, values) -> {
				if (!k.equals("oauth_signature") && !k.equals("realm")) {
					values.forEach(v -> pairs.add(enc(k) + "=" + enc(v)));
				}
			});
		}
		String base = "POST&" + enc(url + "/oauth") + "&" + enc(String.join("&", pairs));
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((enc(CONSUMER_SECRET) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized void authorizePage(HttpExchange ex) throws IOException {
		Map<String, List<String>> query = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), "&", query);
		String token = first(query, "oauth_token");
		String[] temp = tempTokens.get(token);
		if (temp == null) {
			reply(ex, null);
			return;
		}
		// This stub issues a verifier and redirects at once, unlike Evernote, whose authorize page
		// first asks the user to sign in and grant access.
		temp[2] = UUID.randomUUID().toString();
		ex.getResponseHeaders().add("Location", temp[1] + "?oauth_token=" + token + "&oauth_verifier=" + temp[2]);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		byte[] bytes = (body == null ? "invalid request" : body).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(body == null ? 401 : 200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Thrift over the exchange's streams. */
	private static final class Streams extends TTransport {
		private final InputStream in;
		private final OutputStream out;

		Streams(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		public boolean isOpen() {
			return true;
		}

		public void open() {
		}

		public void close() {
		}

		public int read(byte[] buf, int off, int len) throws TTransportException {
			try {
				int n = in.read(buf, off, len);
				if (n < 0) {
					throw new TTransportException(TTransportException.END_OF_FILE);
				}
				return n;
			} catch (IOException e) {
				throw new TTransportException(e);
			}
		}

		public void write(byte[] buf, int off, int len) {
			((ByteArrayOutputStream) out).write(buf, off, len);
		}
	}

	private void thrift(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] body = ex.getRequestBody().readAllBytes();
		TBinaryProtocol prot = new TBinaryProtocol(new Streams(new ByteArrayInputStream(body), out));
		try {
			// A peer without the IDL reads the call by its wire types alone: they must hold.
			TBinaryProtocol plain = new TBinaryProtocol(new Streams(new ByteArrayInputStream(body), null));
			plain.readMessageBegin();
			TProtocolUtil.skip(plain, TType.STRUCT);
			synchronized (this) {
				call(prot);
			}
		} catch (TException e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().add("Content-Type", "application/x-thrift");
		ex.sendResponseHeaders(200, out.size());
		try (OutputStream os = ex.getResponseBody()) {
			out.writeTo(os);
		}
	}

	/** Reads one call and writes its reply: the result's success (field 0) or one EDAM exception. */
	private void call(TBinaryProtocol prot) throws TException {
		TMessage msg = prot.readMessageBegin();
		String token = null;
		TBase<?> arg = msg.name.equals("createNote") ? new Note() : msg.name.equals("createNotebook") ? new Notebook() : null;
		prot.readStructBegin();
		for (TField f = prot.readFieldBegin(); f.type != TType.STOP; f = prot.readFieldBegin()) {
			if (f.id == 1 && f.type == TType.STRING) {
				token = prot.readString();
			} else if (f.id == 2 && f.type == TType.STRUCT && arg != null) {
				arg.read(prot);
			} else {
				TProtocolUtil.skip(prot, f.type);
			}
		}
		prot.readStructEnd();
		prot.readMessageEnd();

		Object success = null;
		TBase<?> error = null;
		short errorField = 1;
		boolean authorized = token != null && token.equals(accessToken);
		switch (msg.name) {
			case "getPublicUserInfo":
				// This stub knows only its one fixed user, so any other username gives
				// EDAMNotFoundException, unlike Evernote, which looks up any account.
				if (user.getUsername().equals(token)) {
					PublicUserInfo info = new PublicUserInfo();
					info.setUserId(user.getId());
					info.setUsername(user.getUsername());
					info.setShardId(user.getShardId());
					success = info;
				} else {
					EDAMNotFoundException e = new EDAMNotFoundException();
					e.setIdentifier("username");
					e.setKey(token);
					error = e;
				}
				break;
			case "getUser":
				success = authorized ? user : null;
				break;
			case "listNotebooks":
				success = authorized ? new ArrayList<>(notebooks) : null;
				break;
			case "createNotebook":
				if (authorized) {
					Notebook nb = (Notebook) arg;
					nb.setGuid(UUID.randomUUID().toString());
					notebooks.add(nb);
					success = nb;
				}
				break;
			case "createNote":
				if (authorized) {
					// This stub stores the note as sent, with no check of its ENML content, unlike
					// Evernote, which rejects a note whose content is not valid ENML.
					Note note = (Note) arg;
					note.setGuid(UUID.randomUUID().toString());
					notes.add(note);
					success = note;
				}
				break;
			// This stub serves only the five calls above and answers any other with
			// UNKNOWN_METHOD, unlike Evernote, whose UserStore and NoteStore implement many more.
			default:
				prot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
				new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Unknown method " + msg.name).write(prot);
				prot.writeMessageEnd();
				return;
		}
		if (success == null && error == null) {
			EDAMUserException e = new EDAMUserException();
			e.setErrorCode(EDAMErrorCode.INVALID_AUTH);
			e.setParameter("authenticationToken");
			error = e;
		}
		prot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
		prot.writeStructBegin(new TStruct(msg.name + "_result"));
		if (success instanceof List) {
			prot.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
			prot.writeListBegin(new TList(TType.STRUCT, ((List<?>) success).size()));
			for (Object item : (List<?>) success) {
				((TBase<?>) item).write(prot);
			}
			prot.writeListEnd();
		} else {
			prot.writeFieldBegin(new TField("success", TType.STRUCT, success != null ? (short) 0 : errorField));
			((TBase<?>) (success != null ? success : error)).write(prot);
		}
		prot.writeFieldEnd();
		prot.writeFieldStop();
		prot.writeStructEnd();
		prot.writeMessageEnd();
	}
}
