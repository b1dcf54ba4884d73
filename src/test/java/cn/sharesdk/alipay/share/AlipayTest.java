/*
 * Robolectric tests for the Alipay share flow, driven through ShareSDK and checked from both ends:
 * the intent the AlipayClient helper receives, and the outcomes a Recorder listener collects.
 * StatisticsServer maps shortened links back to their originals and records reports. Tests that
 * need a client install one with a version number; the missing-client case relies on none being
 * installed.
 */
package cn.sharesdk.alipay.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import standin.AlipayClient;
import standin.StatisticsServer;
import testutil.Recorder;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private StatisticsServer server;
	private Platform alipay;
	private final Recorder recorder = new Recorder();

	/**
	 * Each test gets a fresh server and a platform that reports to the recorder; MobSDK is
	 * initialized before the platform is looked up.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MobSDK.init(app);
		server = StatisticsServer.start(app);
		alipay = ShareSDK.getPlatform(Alipay.NAME);
		alipay.setPlatformActionListener(recorder);
	}

	private static Platform.ShareParams params(int type, String text) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(type);
		sp.setText(text);
		return sp;
	}

	/** Shares and waits for the intent that reaches the client. */
	private Intent share(Platform.ShareParams sp) throws Exception {
		alipay.share(sp);
		// Polls up to 500 times at 10 ms, about five seconds, because the intent reaches the
		// client asynchronously; null means nothing arrived.
		for (int i = 0; i < 500; i++) {
			Intent sent = AlipayClient.receivedShare(app);
			if (sent != null) {
				return sent;
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void textShareCarriesTheShortLinkAndChecksum() throws Exception {
		AlipayClient.install(app, 20150630);
		Intent sent = share(params(Platform.SHARE_TEXT, "look http://example.org/t"));
		String text = sent.getStringExtra("alipay_textobject_text");
		assertTrue(text, text.startsWith("look "));
		// The prefix stays, but the link is replaced: substring(5) skips the five characters of
		// "look ", and the server resolves the rest back to the original.
		assertEquals("http://example.org/t", server.original(text.substring(5)));
		assertEquals("APTextObject", sent.getStringExtra("alipay_object_identifier"));
		String content = sent.getStringExtra("alipay_message_content");
		// The content is the client manager's scheme prefix plus a fixed identifier. The expected
		// checksum is recomputed from that content, the installed version and the package name.
		assertEquals(AlipayClientManager.SCHEME_PREFIX + "2015072400185895", content);
		assertArrayEquals(AlipayClient.checksum(content, 20150630, app.getPackageName()),
				sent.getByteArrayExtra("alipay_message_checksum"));
	}

	@Test
	public void imageShareFromAFileCarriesASmallThumb() throws Exception {
		AlipayClient.install(app, 20150630);
		File png = tmp.newFile("photo.png");
		// A real 400x300 PNG on disk; its thumbnail must be non-empty and at most 32768 bytes.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		Platform.ShareParams sp = params(Platform.SHARE_IMAGE, null);
		sp.setImagePath(png.getPath());
		Intent sent = share(sp);
		assertEquals(png.getPath(), sent.getStringExtra("alipay_imageobject_imagePath"));
		byte[] thumb = sent.getByteArrayExtra("alipay_object_thumb_data");
		assertNotNull(thumb);
		assertTrue(thumb.length > 0 && thumb.length <= 32768);
	}

	@Test
	public void webpageShareCarriesTitleDescriptionAndShortUrl() throws Exception {
		AlipayClient.install(app, 20150630);
		Platform.ShareParams sp = params(Platform.SHARE_WEBPAGE, "about it");
		sp.setTitle("Title");
		sp.setUrl("https://example.org/page");
		Intent sent = share(sp);
		assertEquals("Title", sent.getStringExtra("alipay_object_title"));
		assertEquals("about it", sent.getStringExtra("alipay_object_description"));
		// The webpage URL is shortened too, so only its resolved original is compared.
		assertEquals("https://example.org/page", server.original(sent.getStringExtra("alipay_webpageobject_webpageUrl")));
	}

	@Test
	public void badContentIsAShareError() throws Exception {
		AlipayClient.install(app, 20150630);
		// Empty text is rejected at once as an error outcome.
		alipay.share(params(Platform.SHARE_TEXT, ""));
		assertEquals("error 9", recorder.next());

		Platform.ShareParams sp = params(Platform.SHARE_WEBPAGE, "d");
		// A 513-character title, made by turning each of 513 NUL chars into "t", fails with its
		// own message.
		sp.setTitle(new String(new char[513]).replace('\0', 't'));
		alipay.share(sp);
		assertEquals("error 9", recorder.next());
		assertEquals("Alipay share title is too long", recorder.error.getMessage());

		File broken = tmp.newFile("broken.png");
		Files.write(broken.toPath(), "not an image".getBytes());
		sp = params(Platform.SHARE_IMAGE, null);
		sp.setImagePath(broken.getPath());
		// With invalid image data disallowed, decoding the non-image fails and the share errors,
		// while the file itself is left in place.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		alipay.share(sp);
		assertEquals("error 9", recorder.next());
		assertTrue(broken.exists());
	}

	@Test
	public void missingOrOldClientIsToldOnceAndNothingIsSent() throws Exception {
		// No client is installed yet, so the client is invalid and share fails with
		// AlipayClientNotExistException.
		assertFalse(((Alipay) alipay).isClientValid());
		alipay.share(params(Platform.SHARE_TEXT, "hi"));
		assertEquals("error 9", recorder.next());
		assertTrue(recorder.error instanceof AlipayClientNotExistException);

		// An older version counts as present but unsupported.
		AlipayClient.install(app, 20150101);
		assertFalse(((Alipay) alipay).isClientValid());
		alipay.share(params(Platform.SHARE_TEXT, "hi"));
		assertEquals("error 9", recorder.next());
		assertTrue(recorder.error instanceof AlipayNotSupportedException);
		// After 200 ms, the client has received nothing and the recorder has no further outcome,
		// so each failure is reported once and nothing is sent.
		Thread.sleep(200);
		assertNull(AlipayClient.receivedShare(app));
		assertNull(recorder.outcomes.poll());

		// Installing the supported version makes the client valid again.
		AlipayClient.install(app, 20150630);
		assertTrue(((Alipay) alipay).isClientValid());
	}

	@Test
	public void clientReplyTellsTheListener() throws Exception {
		AlipayClient client = AlipayClient.install(app, 20150630);
		Intent sent = share(params(Platform.SHARE_TEXT, "hi"));

		// Replies arrive by creating AlipayHandlerActivity with the client's reply intent; code 0
		// completes, -2 cancels, and -3 and -4 error with their messages.
		Robolectric.buildActivity(AlipayHandlerActivity.class, client.reply(sent, 0, null)).create();
		assertEquals("complete 9", recorder.next());
		// A completed share also reports its text to the server under /share.
		assertEquals("hi", server.await("/share").data.get("content"));

		Robolectric.buildActivity(AlipayHandlerActivity.class, client.reply(sent, -2, null)).create();
		assertEquals("cancel 9", recorder.next());

		Robolectric.buildActivity(AlipayHandlerActivity.class, client.reply(sent, -3, "denied")).create();
		assertEquals("error 9", recorder.next());
		assertTrue(recorder.error.getMessage().contains("denied"));

		Robolectric.buildActivity(AlipayHandlerActivity.class, client.reply(sent, -4, "auth denied")).create();
		assertEquals("error 9", recorder.next());
		assertTrue(recorder.error.getMessage().contains("auth denied"));

		// A reply carrying a non-matching checksum is ignored: once the main looper is idle, no
		// outcome has been recorded.
		Intent forged = client.reply(sent, 0, null);
		forged.putExtra("alipay_message_checksum", "0123456789abcdef0123456789abcdef".getBytes());
		Robolectric.buildActivity(AlipayHandlerActivity.class, forged).create();
		ShadowLooper.idleMainLooper();
		assertNull(recorder.outcomes.poll());
	}

	@Test
	public void contentStatisticsOffThroughAnotherContextStopsTheShareReport() throws Exception {
		AlipayClient client = AlipayClient.install(app, 20150630);
		// Content statistics switched off through a ContextWrapper, not the application itself,
		// still take effect: no /share report shows up 300 ms after completion.
		AbstractWeibo.statisticsSetting(new ContextWrapper(app), AbstractWeibo.STATISTICS_TYPE_CONTENT, false);
		Intent sent = share(params(Platform.SHARE_TEXT, "hi"));
		Robolectric.buildActivity(AlipayHandlerActivity.class, client.reply(sent, 0, null)).create();
		assertEquals("complete 9", recorder.next());
		Thread.sleep(300);
		assertTrue(server.reports("/share").isEmpty());
	}
}
