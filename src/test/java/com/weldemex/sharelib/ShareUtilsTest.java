/*
 * Checks two ShareUtils helpers. isShareWeiXin maps Wechat, WechatMoments and WechatFavorite to 0,
 * 1 and 2, and any other name to -1. isSinaWeiboInstalled follows the package manager, turning
 * true once a package named SINA_WEIBO_PACKAGENAME is installed.
 */
package com.weldemex.sharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Test
    public void isShareWeiXinTellsWechatNamesApart() {
        assertEquals(0, ShareUtils.isShareWeiXin("Wechat"));
        assertEquals(1, ShareUtils.isShareWeiXin("WechatMoments"));
        assertEquals(2, ShareUtils.isShareWeiXin("WechatFavorite"));
        assertEquals(-1, ShareUtils.isShareWeiXin("SinaWeibo"));
    }

    @Test
    public void sinaWeiboIsInstalledOnceThePackageManagerHoldsIt() {
        // init gives ShareUtils the application whose package manager the check queries.
        ShareUtils.init(RuntimeEnvironment.getApplication());
        assertFalse(ShareUtils.isSinaWeiboInstalled());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = ShareUtils.SINA_WEIBO_PACKAGENAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        assertTrue(ShareUtils.isSinaWeiboInstalled());
    }
}
