/*
 * Landscape form of the classic platform picker page: it requests landscape orientation before
 * running the base onCreate(), and it supplies a landscape adapter for the platform list.
 */
package com.weldemex.sharelib.onekeyshare.themes.classic.land;

import com.weldemex.sharelib.onekeyshare.OnekeyShareThemeImpl;
import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPage;
import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

    public PlatformPageLand(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        requestLandscapeOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
        return new PlatformPageAdapterLand(this, platformList);
    }

}
