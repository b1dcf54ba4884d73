/*
 * Tests HttpHelper against a JDK HttpServer on a free loopback port. The handler stores each
 * request's method, URI, content type and body in received. Every reply is the same short UTF-8
 * text, with status 404 for /missing and 200 otherwise. The tests check query encoding on GET,
 * form encoding on POST, a multipart body when a file pair is given, and null results for a
 * non-200 status.
 */
package cn.sharesdk.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String url;
	/**
	 * volatile because the server's handler thread writes it and the test thread reads it after
	 * the call returns.
	 */
	private volatile String received;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url is built from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			received = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The non-ASCII character checks that HttpHelper decodes the reply body as UTF-8.
			byte[] body = "ok \u4e2d".getBytes(StandardCharsets.UTF_8);
			// The length is a byte count, not a char count: three ASCII bytes plus the three-byte
			// character make 6.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Takes arguments as key, value, key, value and so on, so their count must be even.
	 */
	private static ArrayList<KeyValuePair> pairs(String... kv) {
		ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new KeyValuePair(kv[i], kv[i + 1]));
		}
		return list;
	}

	@Test
	public void getSendsEncodedQueryAndReturnsBody() {
		assertEquals("ok \u4e2d", HttpHelper.httpGet(url + "/q", pairs("a", "1", "b", "x y")));
		// The space in x y arrives as a plus sign, as form URL encoding writes it.
		assertTrue(received, received.startsWith("GET /q?a=1&b=x+y "));
	}

	@Test
	public void postSendsForm() {
		assertEquals("ok \u4e2d", HttpHelper.httpPost(url + "/form", pairs("name", "v&w"), null));
		assertTrue(received, received.startsWith("POST /form application/x-www-form-urlencoded"));
		// The ampersand inside the value arrives as %26, so it cannot split the pair in two.
		assertTrue(received, received.endsWith("\nname=v%26w"));
	}

	@Test
	public void postWithFileSendsMultipart() throws Exception {
		File file = tmp.newFile("pic.png");
		Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
		// The file pair's value is a path; the multipart body must carry the file's name as
		// filename, image/png as its type and its bytes.
		HttpHelper.httpPost(url + "/up", pairs("k", "v"), new KeyValuePair("file", file.getPath()));
		assertTrue(received, received.contains("multipart/form-data; boundary="));
		assertTrue(received, received.contains("name=\"k\"\r\n\r\nv\r\n"));
		assertTrue(received, received.contains("filename=\"pic.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n--"));
	}

	@Test
	public void nonOkStatusGivesNull() {
		// Both methods give null instead of the body when the status is 404.
		assertNull(HttpHelper.httpGet(url + "/missing", null));
		assertNull(HttpHelper.httpPost(url + "/missing", null, null));
	}
}
