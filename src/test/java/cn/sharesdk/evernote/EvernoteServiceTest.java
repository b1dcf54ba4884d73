/*
 * Robolectric tests for EvernoteService against a local EvernoteServer. They cover the web
 * authorization through AuthorizeActivity, user lookups, EDAM exceptions, note creation with
 * resources, and handing a note to an installed Evernote app. setUp clears the service's static
 * instance and points a new one at the server. signIn seeds the platform database so API tests
 * skip the web step. The platform whose database is used is the one named "Alipay".
 */
package cn.sharesdk.evernote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.AuthorizeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.RegisterView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.mob.MobSDK;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;

import standin.EvernoteServer;
import testutil.Recorder;

@RunWith(RobolectricTestRunner.class)
public class EvernoteServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private EvernoteServer server;
	private Platform platform;
	private EvernoteService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MobSDK.init(app);
		server = EvernoteServer.start();
		// Sets the static field "instance" to null through reflection before getInstance, so a
		// service from an earlier test is not reused through it.
		Field instance = EvernoteService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		platform = ShareSDK.getPlatform("Alipay");
		service = EvernoteService.getInstance(platform);
		// The server's consumer key and secret are set, and initNoteStore aims the service at the
		// server URL.
		service.setOauthToken(EvernoteServer.CONSUMER_KEY, EvernoteServer.CONSUMER_SECRET);
		service.initNoteStore(server.url);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs in without the web page: the token and note store URL as authorization leaves them. */
	private void signIn() {
		// The same token is set on the server and in the platform database, and loadNoteStoreUrl
		// reads the seeded notestoreUrl back from the database.
		server.accessToken = "S=s1:U=4711:E=test";
		PlatformDb db = platform.getDb();
		db.putToken(server.accessToken);
		db.put("notestoreUrl", server.url + "/edam/note/s1");
		service.loadNoteStoreUrl(db);
	}

	@Test
	public void authorizeStoresTheTokenAndTellsTheListener() throws Exception {
		final LinkedBlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
		service.authorize(new AuthorizeListener() {
			public void onComplete(Bundle values) {
				outcome.add(values);
			}

			public void onError(Throwable t) {
				outcome.add(t);
			}

			public void onCancel() {
				outcome.add("cancel");
			}
		});
		// authorize starts AuthorizeActivity, and building it from that intent shows a
		// RegisterView whose WebView gets the authorize page.
		Intent started = shadowOf(app).getNextStartedActivity();
		AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, started).create().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView web = ((RegisterView) content.getChildAt(0)).getWebView();
		String page = null;
		// The URL is posted to the main looper from another thread, so the loop sleeps and idles
		// the looper up to 500 times, about five seconds, until a page has loaded.
		for (int i = 0; i < 500 && page == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			page = shadowOf(web).getLastLoadedUrl();
		}
		// The page carries the temporary token from the server's request-token step.
		assertTrue(page, page.startsWith(server.url + "/OAuth.action?oauth_token=temp"));

		// The redirect URL must be intercepted (true); the outcome is then awaited for up to five
		// seconds.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.redirectOf(page)));
		Object result = outcome.poll(5, TimeUnit.SECONDS);
		assertTrue(String.valueOf(result), result instanceof Bundle);
		// Success stores the access token and note store URL, makes the auth valid, and finishes
		// the activity.
		assertEquals(server.accessToken, platform.getDb().getToken());
		assertEquals(server.url + "/edam/note/s1", platform.getDb().get("notestoreUrl"));
		assertTrue(platform.isAuthValid());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backButtonCancelsTheAuthorization() {
		final String[] told = new String[1];
		service.authorize(new AuthorizeListener() {
			public void onComplete(Bundle values) {
				told[0] = "complete";
			}

			public void onError(Throwable t) {
				told[0] = "error";
			}

			public void onCancel() {
				told[0] = "cancel";
			}
		});
		AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		((RegisterView) content.getChildAt(0)).getBackButton().performClick();
		assertEquals("cancel", told[0]);
		assertTrue(activity.isFinishing());
	}

	@Test(expected = NullPointerException.class)
	public void accessTokenNeedsAVerifier() {
		// An empty verifier makes requestAccessToken throw NullPointerException, which the test
		// expects.
		service.requestAccessToken("");
	}

	@Test
	public void userInfoForTheSignedInAndAPublicUser() throws Throwable {
		signIn();
		// A null name returns the signed-in user's id and name; a given name returns public info
		// with userId and shardId.
		HashMap<String, Object> me = service.getUserInfo(app, null);
		assertEquals(4711, me.get("id"));
		assertEquals("Thomas Anderson", me.get("name"));

		HashMap<String, Object> neo = service.getUserInfo(app, "neo");
		assertEquals(4711, neo.get("userId"));
		assertEquals("s1", neo.get("shardId"));
	}

	@Test
	public void exceptionReplyReachesTheCaller() {
		signIn();
		try {
			// An unknown user surfaces the server's EDAMNotFoundException, with its fields in the
			// message.
			service.getUserInfo(app, "nobody");
			fail();
		} catch (Throwable t) {
			assertEquals("EDAMNotFoundException {1=username, 2=nobody}", t.getMessage());
		}
		// Once the server accepts a different token, the stored one fails with EDAMUserException.
		server.accessToken = "revoked";
		try {
			service.getUserInfo(app, null);
			fail();
		} catch (Throwable t) {
			assertTrue(t.getMessage(), t.getMessage().startsWith("EDAMUserException"));
		}
	}

	@Test
	public void createNoteMakesTheNotebookOnce() throws Throwable {
		signIn();
		File file = tmp.newFile("notes.txt");
		Files.write(file.toPath(), "attached".getBytes(StandardCharsets.UTF_8));
		// One text resource and one file resource; the text holds characters that must be escaped
		// in note markup.
		ArrayList<ResourceData<?>> resources = new ArrayList<ResourceData<?>>();
		resources.add(new ResourceData<String>("Fish & <chips>"));
		resources.add(new ResourceData<File>(file));

		HashMap<String, Object> note = service.createNote(app, "Stack", "Travel", "Trip", resources, new String[] {"a", "b"}, false);
		// The first note creates exactly one notebook, in stack "Stack", and the note goes into
		// it.
		assertEquals(1, server.notebooks.size());
		assertEquals("Stack", server.notebooks.get(0).getStack());
		Note sent = server.notes.get(0);
		assertEquals(server.notebooks.get(0).getGuid(), sent.getNotebookGuid());
		assertEquals(Arrays.asList("a", "b"), sent.getTagNames());
		Resource res = sent.getResources().get(0);
		// A file resource carries its bytes, their MD5 hash and the file name.
		assertArrayEquals("attached".getBytes(StandardCharsets.UTF_8), res.getData().getBody());
		byte[] md5 = MessageDigest.getInstance("MD5").digest("attached".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals(md5, res.getData().getBodyHash());
		assertEquals("notes.txt", res.getAttributes().getFileName());
		// The text becomes an escaped paragraph, followed by an en-media element for the file.
		assertTrue(sent.getContent(), sent.getContent().contains("<p>Fish &amp; &lt;chips&gt;</p><p><en-media type=\"text/plain\" hash=\""));
		assertEquals(sent.getGuid(), note.get("guid"));
		assertEquals("Trip", note.get("title"));

		// A second note for the same notebook name reuses it, leaving one notebook and two notes;
		// null stack, resources and tags are accepted.
		service.createNote(app, null, "Travel", "Again", null, null, false);
		assertEquals(1, server.notebooks.size());
		assertEquals(2, server.notes.size());
		DocumentBuilder xml = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// The resolver returns empty input so no external DTD is fetched, and the parsed root
		// element must be en-note.
		xml.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		String content = server.notes.get(1).getContent();
		assertEquals("en-note", xml.parse(new InputSource(new StringReader(content))).getDocumentElement().getTagName());
	}

	@Test
	public void shareNoteHandsTheNoteToTheEvernoteApp() throws Exception {
		signIn();
		// canCreateNote becomes true only after an activity handling CREATE_NEW_NOTE is registered
		// with the package manager.
		assertFalse(service.canCreateNote());
		ComponentName evernote = new ComponentName("com.evernote", "com.evernote.NewNoteActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(evernote);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(evernote, new IntentFilter("com.evernote.action.CREATE_NEW_NOTE"));
		assertTrue(service.canCreateNote());

		Recorder recorder = new Recorder();
		ArrayList<ResourceData<?>> resources = new ArrayList<ResourceData<?>>();
		resources.add(new ResourceData<String>("Hello"));
		// shareNote completes at once and starts the Evernote intent; the extras carry the guid of
		// the notebook created on the server, plus the title, the text and a tag list.
		service.shareNote(app, recorder, null, "Travel", "Trip", resources, new String[] {"t"}, false);
		assertEquals("complete 9", recorder.outcomes.poll());
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.evernote.action.CREATE_NEW_NOTE", sent.getAction());
		assertEquals(server.notebooks.get(0).getGuid(), sent.getStringExtra("NOTEBOOK_GUID"));
		assertEquals("Trip", sent.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(sent.getStringArrayListExtra("TAG_NAME_LIST"));
	}
}
