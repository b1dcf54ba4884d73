// Stand-in for the statistics and short-link server that ApiClient reports to, which can't be had
// here. It listens on the address that ShareSDKDevInfor.xml's ShareSDK node names (this machine),
// keeps each report it is sent, and makes short links that redirect to the original.
package standin;

import android.content.Context;

import cn.sharesdk.framework.JsonConverter;
import cn.sharesdk.framework.WeiboLoader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StatisticsServer {
	private static StatisticsServer instance;

	/** One report: the path it was sent to, its form fields and its JSON data "m" as a map. */
	public static final class Report {
		public final String path;
		public final HashMap<String, String> form;
		public final HashMap data;

		Report(String path, HashMap<String, String> form) {
			this.path = path;
			this.form = form;
			this.data = form.containsKey("m") ? new JsonConverter().fromJson(form.get("m")) : null;
		}
	}

	private final String base;
	private final List<Report> reports = new ArrayList<>();
	private final List<String> links = new ArrayList<>();

	private StatisticsServer(URI address) throws IOException {
		base = "http://" + address.getHost() + ":" + address.getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server at the address the app's devinfo names, once; later calls answer it. */
	public static synchronized StatisticsServer start(Context context) throws IOException {
		if (instance == null) {
			String address = new WeiboLoader().getDevInfo(context, "ShareSDK", "StatisticsServer");
			instance = new StatisticsServer(URI.create(address));
		}
		instance.clear();
		return instance;
	}

	public synchronized void clear() {
		reports.clear();
	}

	public synchronized List<Report> reports(String path) {
		List<Report> found = new ArrayList<>();
		for (Report r : reports) {
			if (r.path.equals(path)) {
				found.add(r);
			}
		}
		return found;
	}

	/** Waits up to two seconds for a report on the path; null when none came. */
	public Report await(String path) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			List<Report> found = reports(path);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** The original of a short link this server made, or null. */
	public synchronized String original(String shortLink) {
		if (shortLink == null || !shortLink.startsWith(base + "/s/")) {
			return null;
		}
		return links.get(Integer.parseInt(shortLink.substring(base.length() + 3)));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String reply;
		int status = 200;
		synchronized (this) {
			if (path.startsWith("/s/")) {
				ex.getResponseHeaders().add("Location", links.get(Integer.parseInt(path.substring(3))));
				status = 302;
				reply = "";
			} else {
				HashMap<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (path.equals("/short")) {
					links.add(form.get("url"));
					reply = base + "/s/" + (links.size() - 1);
				} else {
					reports.add(new Report(path, form));
					reply = "{\"status\":200}";
				}
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static HashMap<String, String> parseForm(String body) {
		HashMap<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
