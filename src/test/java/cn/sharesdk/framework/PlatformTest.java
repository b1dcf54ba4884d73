package cn.sharesdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.alipay.share.Alipay;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StatisticsServer;
import testutil.Recorder;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MobSDK.init(app);
	}

	@Test
	public void alipayComesWithItsDevinfo() throws Exception {
		Platform alipay = ShareSDK.getPlatform("Alipay");
		assertTrue(alipay instanceof Alipay);
		assertEquals("2015072400185895", alipay.getDevinfo("AppId"));
		// Alipay is the only registered platform, so the list holds exactly one entry.
		assertEquals(1, ShareSDK.getPlatformList().length);

		Recorder recorder = new Recorder();
		alipay.setPlatformActionListener(recorder);
		alipay.showUser(null);
		// showUser on Alipay ends in a cancel of action 8 rather than a complete or an error.
		assertEquals("cancel 8", recorder.next());
	}

	@Test
	public void authorizationLivesInThePlatformDb() {
		Platform alipay = ShareSDK.getPlatform("Alipay");
		assertFalse(alipay.isAuthValid());
		alipay.getDb().putToken("tok");
		// A second lookup sees the token written through the first platform's db.
		assertTrue(ShareSDK.getPlatform("Alipay").isAuthValid());
		// An expiry time in the past makes the account invalid even though the token is still set.
		alipay.getDb().putExpiresTime(System.currentTimeMillis() - 1000);
		assertFalse(alipay.isAuthValid());

		// Expiry is reset to 0 first, so that only removeAccount can make the following check
		// fail.
		alipay.getDb().putExpiresTime(0);
		alipay.removeAccount(true);
		assertFalse(alipay.isAuthValid());
	}

	@Test
	public void shortLinkReplacesEachLink() throws Exception {
		StatisticsServer server = StatisticsServer.start(app);
		String text = ShareSDK.getPlatform("Alipay").getShortLintk("a http://x.org/1 b https://y.org/2?q=1", false);
		String[] words = text.split(" ");
		assertEquals("a", words[0]);
		assertEquals("http://x.org/1", server.original(words[1]));
		assertEquals("b", words[2]);
		assertEquals("https://y.org/2?q=1", server.original(words[3]));
	}

	@Test
	public void eachAuthorizePageGetsThePlatformName() {
		final ArrayList<String> names = new ArrayList<String>();
		// Anonymous helper that records the name the adapter reports each time a page is created;
		// createView gives a plain RegisterView.
		AuthorizeHelper helper = new AuthorizeHelper(app) {
			protected RegisterView createView(Context context) {
				return new RegisterView(context);
			}

			public void onCreate(AuthorizeActivity activity, AuthorizeAdapter adapter) {
				super.onCreate(activity, adapter);
				names.add(adapter.getWeiboName());
			}
		};
		// Two rounds show that the name is set for a second authorize too, not only for the first.
		for (int i = 0; i < 2; i++) {
			helper.startAuthorize("Evernote");
			// Creates the activity from the intent that startAuthorize started, which leads to the
			// helper's onCreate recording the name.
			Robolectric.buildActivity(AuthorizeActivity.class, shadowOf(app).getNextStartedActivity()).create();
		}
		assertEquals(Arrays.asList("Evernote", "Evernote"), names);
	}
}
