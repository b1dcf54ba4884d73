/*
 * Portrait form of the classic platform picker page: it requests portrait orientation before
 * running the base onCreate(), and it supplies a portrait adapter for the platform list.
 */
package com.weldemex.sharelib.onekeyshare.themes.classic.port;

import com.weldemex.sharelib.onekeyshare.OnekeyShareThemeImpl;
import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPage;
import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        requestPortraitOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
        return new PlatformPageAdapterPort(this, platformList);
    }

}
