package cn.sharesdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StatisticsServer;
import testutil.Recorder;

@RunWith(RobolectricTestRunner.class)
public class AbstractWeiboTest {
	private Application app;
	private StatisticsServer server;
	private TestWeibo weibo;
	private final Recorder recorder = new Recorder();

	private static void setStatic(String name, Object value) throws Exception {
		Field f = AbstractWeibo.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StatisticsServer.start(app);
		setStatic("registry", null);
		setStatic("appKey", null);
		AbstractWeibo.initSDK(app);
		weibo = new TestWeibo(app);
		weibo.setWeiboActionListener(recorder);
	}

	@After
	public void shortLinksBack() throws Exception {
		setStatic("shortLinkStopped", false);
	}

	@Test
	public void initSdkSendsActivationWithTheConfiguredAppKey() throws Exception {
		StatisticsServer.Report active = server.await("/active");
		assertNotNull(active);
		assertEquals("weldemexsharelib", active.form.get("appkey"));
		assertEquals(app.getPackageName(), active.data.get("pkg"));
	}

	@Test
	public void statisticsSettingTurnsUserReportsOffAndOn() throws Exception {
		AbstractWeibo.statisticsSetting(app, AbstractWeibo.STATISTICS_TYPE_USER, false);
		weibo.showUser("neo");
		assertEquals("complete 8", recorder.next());
		Thread.sleep(300);
		assertTrue(server.reports("/user").isEmpty());

		AbstractWeibo.statisticsSetting(app, AbstractWeibo.STATISTICS_TYPE_USER, true);
		weibo.showUser("neo");
		assertEquals("complete 8", recorder.next());
		assertEquals("4242", server.await("/user").data.get("userid"));
	}

	@Test
	public void actionsRunOffTheCallersThreadAndTellTheListener() throws Exception {
		weibo.followFriend("trinity");
		assertEquals("complete 6", recorder.next());
		assertEquals("trinity", recorder.res.get("value"));
		assertNotSame(Thread.currentThread(), recorder.thread);

		weibo.getTimeLine("neo", 2, 20);
		assertEquals("complete 7", recorder.next());
		assertEquals("2/20/neo", recorder.res.get("value"));

		weibo.listFriend(1, 10, "neo");
		assertEquals("complete 2", recorder.next());
		assertEquals("1/10/neo", recorder.res.get("value"));

		AbstractWeibo.ShareParams sp = new AbstractWeibo.ShareParams();
		sp.text = "hello";
		weibo.share(sp);
		assertEquals("complete 9", recorder.next());

		weibo.showUser("neo");
		assertEquals("complete 8", recorder.next());
		HashMap user = server.await("/user").data;
		assertEquals("4242", user.get("userid"));
		assertEquals(99, user.get("snsfrom"));
	}

	@Test
	public void failedShareIsLoggedAsEvent1003() throws Exception {
		AbstractWeibo.ShareParams sp = new AbstractWeibo.ShareParams();
		sp.text = "";
		weibo.share(sp);
		assertEquals("error 9", recorder.next());
		StatisticsServer.Report event = server.await("/event");
		assertEquals(1003, event.data.get("eventid"));
		assertEquals("{\"plat\":99}", event.data.get("userkey"));

		weibo.share(null);
		assertEquals("error 9", recorder.outcomes.poll());
	}

	@Test
	public void linksAreShortenedUntilShortLinksStop() throws Exception {
		String link = weibo.getSignedParam(null, "https://example.org/a?b=c");
		assertEquals("https://example.org/a?b=c", server.original(link));

		AbstractWeibo.ShareParams sp = new AbstractWeibo.ShareParams();
		sp.text = "see http://example.org/x now";
		assertTrue(weibo.checkRequest(sp));
		String[] words = sp.text.split(" ");
		assertEquals("http://example.org/x", server.original(words[1]));
		assertEquals("now", words[2]);

		AbstractWeibo.stopShortLinkTransportation();
		assertEquals("https://example.org/a", weibo.getSignedParam(null, "https://example.org/a"));
		assertFalse(weibo.checkRequest(sp));
	}

	@Test
	public void setWeiboParamOverridesTheConfigAndReloadsIt() {
		assertEquals(0, weibo.getId());
		weibo.setWeiboParam("Id", "12");
		assertEquals(12, weibo.getId());
		assertEquals(2, weibo.configLoads);
	}

	@Test
	public void accountLivesInTheDb() {
		WeiboDb db = weibo.getDb();
		db.putToken("tok");
		db.put("nickname", "Neo");
		assertTrue(weibo.isValid());
		assertEquals("Neo", weibo.getAuthedUserName());

		weibo.removeAccount();
		assertFalse(weibo.isValid());
		assertNull(weibo.getAuthedUserName());
	}

	@Test
	public void textLengthCountsAsciiAsHalf() {
		assertEquals(0, AbstractWeibo.getTextLength(""));
		assertEquals(2, AbstractWeibo.getTextLength("ab\u4e2d"));
		assertEquals(2, AbstractWeibo.getTextLength("abc"));
		assertEquals(2, AbstractWeibo.getTextLength("\u0000\u007f"));
	}
}
