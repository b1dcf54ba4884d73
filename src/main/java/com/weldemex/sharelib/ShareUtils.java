/*
 * Static helpers around MobSDK: one-time SDK initialization, a check for the Sina Weibo client
 * package, and mapping a platform name to a Wechat target code.
 */
package com.weldemex.sharelib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

public class ShareUtils {
    public static final String SINA = "SinaWeibo";
    public static final String QQ = "SINA";
    public static final String SINA_WEIBO_PACKAGENAME = "com.sina.weibo";

    /**
     * ShareSDK 初始化
     */
    public static void init(Context context) {
        MobSDK.init(context);
    }

    /**
     * 判断是否安装了新浪微博客户端
     */
    public static boolean isSinaWeiboInstalled() {
        PackageInfo pi = null;
        try {
            // When the package is missing, getPackageInfo throws and the catch returns false, so
            // the null check is only a fallback.
            pi = MobSDK.getContext().getPackageManager().getPackageInfo(SINA_WEIBO_PACKAGENAME,
                    PackageManager.GET_SIGNATURES);
            if (pi == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns -1 for names not starting with Wechat, 0 for exactly Wechat, 1 for WechatMoments and
     * 2 for any other Wechat name, for example WechatFavorite gives 2; a null name throws.
     */
    public static int isShareWeiXin(String name) {
        if (!name.startsWith("Wechat")) {
            return -1;
        }
        switch (name) {
            case "Wechat":
                return 0;
            case "WechatMoments":
                return 1;
            default:
                return 2;
        }
    }
}
