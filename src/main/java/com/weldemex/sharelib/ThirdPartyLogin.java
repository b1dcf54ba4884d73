/*
 * Starts and ends a third-party account authorization on one ShareSDK platform chosen by name. A
 * small builder holds the platform name and the result listener. login() fetches the platform,
 * registers the listener and then requests user info, so results arrive through that listener's
 * callbacks. logout() removes the stored account only while its authorization is still valid.
 */
package com.weldemex.sharelib;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class ThirdPartyLogin {
    private String mPlatformName;
    private PlatformActionListenerProcessor mProcessor;

    private ThirdPartyLogin(Builder builder) {
        mPlatformName = builder.platformName;
        mProcessor = builder.processor;
    }

    /**
     * Both factory spellings return a fresh, empty Builder.
     */
    public static Builder Builder() {
        return new Builder();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        String platformName;
        PlatformActionListenerProcessor processor;

        public Builder setPlatformName(String name) {
            this.platformName = name;
            return this;
        }

        public Builder setAction(PlatformActionListenerProcessor action) {
            this.processor = action;
            return this;
        }

        public ThirdPartyLogin build(){
            return new ThirdPartyLogin(this);
        }
    }

    public void login(){
        Platform platform = ShareSDK.getPlatform(mPlatformName);
        platform.SSOSetting(false);  //设置false表示使用SSO授权方式
        //设置授权处理器 处理结果
        platform.setPlatformActionListener(mProcessor);
        // The listener is registered just above so that the outcome of this request reaches it.
        platform.showUser(null);
    }

    public void logout(){
        Platform platform = ShareSDK.getPlatform(mPlatformName);
        // Skips removal for an unknown platform name and when no valid authorization exists.
        if (platform != null && platform.isAuthValid()) {
            platform.removeAccount(true);
        }
    }

}
