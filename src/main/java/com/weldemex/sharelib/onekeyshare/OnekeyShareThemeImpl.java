/*
 * Shared state for one share session: content, callback, custom logos and the SSO flag, filled by
 * OnekeyShare through package access. show picks the landscape or portrait page from the current
 * orientation, and that page calls share with the platform the user tapped.
 */
package com.weldemex.sharelib.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.weldemex.sharelib.onekeyshare.themes.classic.land.PlatformPageLand;
import com.weldemex.sharelib.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.ArrayList;

/** 分享页面的主题实现：保存分享内容、回调和自定义图标，按屏幕方向显示页面，在选中的平台上分享 */
public class OnekeyShareThemeImpl {
    final Platform.ShareParams shareParams = new Platform.ShareParams();
    final ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
    PlatformActionListener callback;
    boolean disableSSO;

    public ArrayList<CustomerLogo> getCustomerLogos() {
        return customerLogos;
    }

    public void show(Context context) {
        // Every orientation other than landscape, including undefined, gets the portrait page.
        boolean land = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        (land ? new PlatformPageLand(this) : new PlatformPagePort(this)).show(context);
    }

    /** 在选中的平台上分享：有链接时分享网页，有图片时分享图片，否则分享文本 */
    public void share(Platform platform) {
        // Each share builds fresh params copying only text, title, title URL, URL and image path;
        // other fields of shareParams are not carried over.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareParams.getText());
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getTitleUrl());
        sp.setUrl(shareParams.getUrl());
        sp.setImagePath(shareParams.getImagePath());
        // A URL takes precedence over an image: with both set, the type is webpage. An empty
        // string counts as unset.
        if (!TextUtils.isEmpty(sp.getUrl())) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (!TextUtils.isEmpty(sp.getImagePath())) {
            sp.setShareType(Platform.SHARE_IMAGE);
        } else {
            sp.setShareType(Platform.SHARE_TEXT);
        }
        // The SSO flag and listener are set on the platform before share, so they apply to this
        // share.
        platform.SSOSetting(disableSSO);
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }
}
