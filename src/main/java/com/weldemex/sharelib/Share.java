/*
 * Collects share content (text, title, links and a local image path), an optional custom list
 * entry and a result listener through a builder, then hands them to OnekeyShare and opens its
 * share menu. Builder values are copied into the Share fields once, in the private constructor, so
 * each share() call on one Share sends the same content. share() takes its context from MobSDK, so
 * MobSDK must be initialized first.
 */
package com.weldemex.sharelib;

import com.weldemex.sharelib.onekeyshare.CustomerLogo;
import com.weldemex.sharelib.onekeyshare.OnekeyShare;
import com.mob.MobSDK;

public class Share {
    private String mText;
    private String mTitle;
    private String mUrl;
    private String mImagePath;
    private String mTitleUrl;
    private PlatformActionListenerProcessor mProcessor;
    private CustomerLogo mCustomerLogo;

    private Share(Builder builder) {
        mText = builder.mText;
        mTitle = builder.mTitle;
        mUrl = builder.mUrl;
        mImagePath = builder.mImagePath;
        mTitleUrl = builder.mTitleUrl;
        mProcessor = builder.mProcessor;
        mCustomerLogo = builder.mCustomerLogo;
    }

    /**
     * Factory named like the type, used as Share.Builder().setText(...).build().share(); any
     * setter left uncalled leaves its field null, and that null is passed on to OnekeyShare.
     */
    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private String mText;
        private String mTitle;
        private String mUrl;
        private String mImagePath;
        private String mTitleUrl;
        private PlatformActionListenerProcessor mProcessor;
        private CustomerLogo mCustomerLogo;

        public Builder setText(String text) {
            this.mText = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.mImagePath = imagePath;
            return this;
        }

        public Builder setTitleUrl(String titleUrl) {
            this.mTitleUrl = titleUrl;
            return this;
        }

        /**
         * The listener is stored as given, and a null one reaches setCallback unchanged.
         */
        public Builder setAction(PlatformActionListenerProcessor action) {
            this.mProcessor = action;
            return this;
        }

        public Builder setCustomLogo(CustomerLogo logo) {
            this.mCustomerLogo = logo;
            return this;
        }

        /**
         * Each build() makes a new Share from the builder's current values, so the builder can be
         * changed and built again.
         */
        public Share build(){
            return new Share(this);
        }
    }

    public void share(){
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // text是分享文本
        oks.setText(mText);
        // title标题
        oks.setTitle(mTitle);
        // url分享链接
        oks.setUrl(mUrl);
        // titleUrl标题跳转链接
        oks.setTitleUrl(mTitleUrl);
        // imagePath是本地的图片路径
        oks.setImagePath(mImagePath);
        // 自定义分享列表
        if (mCustomerLogo != null) {
            // The custom entry is added only when a logo object was set, and its logo, label and
            // listener are always passed together.
            oks.setCustomerLogo(mCustomerLogo.logo, mCustomerLogo.label, mCustomerLogo.listener);
        }
        // 自定义的回调
        oks.setCallback(mProcessor);
        // 启动分享GUI
        oks.show(MobSDK.getContext());
    }

}
