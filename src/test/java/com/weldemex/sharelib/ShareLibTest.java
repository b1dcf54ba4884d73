package com.weldemex.sharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.alipay.share.AlipayHandlerActivity;
import cn.sharesdk.framework.AuthorizeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.weldemex.sharelib.onekeyshare.CustomerLogo;
import com.weldemex.sharelib.onekeyshare.themes.classic.land.PlatformPageAdapterLand;
import com.weldemex.sharelib.onekeyshare.themes.classic.port.PlatformPageAdapterPort;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AlipayClient;
import standin.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class ShareLibTest {
    private Application app;
    /**
     * Counts clicks on the custom logo, incremented by the logo's listener.
     */
    private final AtomicInteger logoClicks = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShareUtils.init(app);
        StatisticsServer.start(app);
    }

    /** Shares through the sharelib and opens the page it starts. */
    private GridView openSharePage() {
        CustomerLogo logo = new CustomerLogo();
        // A small 8 by 8 bitmap is enough to give the logo an image.
        logo.logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.label = "Copy link";
        logo.listener = v -> logoClicks.incrementAndGet();
        Share.Builder().setText("Look").setTitle("Title").setUrl("https://example.org/p")
                .setCustomLogo(logo).setAction(new PlatformActionListenerProcessor()).build().share();
        // share() starts the page as an activity, so the test takes the started intent and builds
        // the activity from it.
        Intent page = shadowOf(app).getNextStartedActivity();
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, page).create().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The grid is the first child of the content view; the cast fails if the page puts
        // anything else first.
        return (GridView) content.getChildAt(0);
    }

    /**
     * Builds the cell view for a position and reads its last child as the label text.
     */
    private static String cellText(GridView grid, int position) {
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString();
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper each round so posted toasts get
     * shown; gives null if none appears.
     */
    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sharePageShowsAlipayAndTheLogoInPortrait() {
        GridView grid = openSharePage();
        // The default configuration is portrait, so the page requests portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ((AuthorizeActivity) grid.getContext()).getRequestedOrientation());
        // Two cells: Alipay, the one platform, followed by the custom logo.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Alipay", cellText(grid, 0));
        assertEquals("Copy link", cellText(grid, 1));
        assertTrue(grid.getAdapter() instanceof PlatformPageAdapterPort);
    }

    @Test
    @Config(qualifiers = "land")
    public void sharePageTurnsLandscapeInALandscapeConfiguration() {
        GridView grid = openSharePage();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ((AuthorizeActivity) grid.getContext()).getRequestedOrientation());
        assertTrue(grid.getAdapter() instanceof PlatformPageAdapterLand);
    }

    @Test
    public void choosingAlipaySharesTheWebPageAndToastsSuccess() throws Exception {
        AlipayClient client = AlipayClient.install(app, 20150630);
        GridView grid = openSharePage();
        grid.performItemClick(null, 0, 0);
        Intent sent = null;
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(10);
            sent = AlipayClient.receivedShare(app);
        }
        assertEquals("APWebPageObject", sent.getStringExtra("alipay_object_identifier"));
        assertEquals("Title", sent.getStringExtra("alipay_object_title"));

        // Feeding the client's reply with status 0 through AlipayHandlerActivity is what leads to
        // the success toast.
        Robolectric.buildActivity(AlipayHandlerActivity.class, client.reply(sent, 0, null)).create();
        assertEquals(app.getString(R.string.share_success), awaitToast());
    }

    @Test
    public void choosingTheLogoCallsItsListener() {
        GridView grid = openSharePage();
        // Position 1 is the custom logo, right after the single platform.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, logoClicks.get());
        // Choosing the logo also finishes the share page.
        assertTrue(((AuthorizeActivity) grid.getContext()).isFinishing());
    }

    @Test
    public void loginOnAlipayEndsInTheCancelToast() throws Exception {
        // Login on Alipay is reported as a cancel, which PlatformActionListenerProcessor shows as
        // the cancel toast.
        ThirdPartyLogin.builder().setPlatformName("Alipay").setAction(new PlatformActionListenerProcessor()).build().login();
        assertEquals(app.getString(R.string.share_cancel), awaitToast());
    }

    @Test
    public void logoutRemovesOnlyAValidAccount() {
        PlatformDb db = ShareSDK.getPlatform("Alipay").getDb();
        ThirdPartyLogin logout = ThirdPartyLogin.builder().setPlatformName("Alipay").build();
        db.putToken("expired");
        db.putExpiresTime(System.currentTimeMillis() - 1000);
        logout.logout();
        assertEquals("expired", db.getToken());

        db.putExpiresTime(0);
        logout.logout();
        assertNull(db.getToken());
    }

    @Test
    public void errorToastEndsWithTheActionCode() {
        Platform alipay = ShareSDK.getPlatform("Alipay");
        new PlatformActionListenerProcessor().onError(alipay, Platform.ACTION_SHARE, new Throwable());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The error toast is the share_error text followed by the action number, 9 for
        // ACTION_SHARE.
        assertEquals(app.getString(R.string.share_error) + "9", ShadowToast.getTextOfLatestToast());
    }
}
