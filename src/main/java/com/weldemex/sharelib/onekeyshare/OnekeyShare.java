/*
 * Facade that collects share settings into one OnekeyShareThemeImpl and hands off to it in show.
 * Each setter writes straight into the impl's share params or fields. share copies shareParams
 * only when a platform is tapped, so a setter called after show still counts if it runs before
 * that tap.
 */
package com.weldemex.sharelib.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View.OnClickListener;

import cn.sharesdk.framework.PlatformActionListener;

/** 一键分享：收集分享内容，显示分享页面 */
public class OnekeyShare {
    private final OnekeyShareThemeImpl impl = new OnekeyShareThemeImpl();

    /** 授权时不使用SSO */
    public void disableSSOWhenAuthorize() {
        impl.disableSSO = true;
    }

    public void setText(String text) {
        impl.shareParams.setText(text);
    }

    public void setTitle(String title) {
        impl.shareParams.setTitle(title);
    }

    public void setUrl(String url) {
        impl.shareParams.setUrl(url);
    }

    public void setTitleUrl(String titleUrl) {
        impl.shareParams.setTitleUrl(titleUrl);
    }

    public void setImagePath(String imagePath) {
        impl.shareParams.setImagePath(imagePath);
    }

    /** 在分享列表中加入一个自定义图标 */
    public void setCustomerLogo(Bitmap logo, String label, OnClickListener listener) {
        CustomerLogo cl = new CustomerLogo();
        cl.logo = logo;
        cl.label = label;
        cl.listener = listener;
        // Each call appends a new entry, so calling twice with the same label gives two grid
        // cells.
        impl.customerLogos.add(cl);
    }

    public void setCallback(PlatformActionListener callback) {
        impl.callback = callback;
    }

    public void show(Context context) {
        impl.show(context);
    }
}
