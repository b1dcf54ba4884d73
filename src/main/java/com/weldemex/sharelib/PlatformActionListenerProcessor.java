/*
 * Turns ShareSDK share and authorization callbacks into short toasts shown on the context held by
 * MobSDK, with one message each for success, failure and cancellation.
 */
package com.weldemex.sharelib;

import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.MobSDK;

import java.util.HashMap;

public class PlatformActionListenerProcessor implements PlatformActionListener {

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Toast.makeText(MobSDK.getContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The error toast adds the numeric action code after the localized error text, so
        // different failing actions can be told apart.
        Toast.makeText(MobSDK.getContext(), MobSDK.getContext().getString(R.string.share_error) + action, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(MobSDK.getContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
    }
}
