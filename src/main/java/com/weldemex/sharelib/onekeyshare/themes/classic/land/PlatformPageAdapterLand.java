/*
 * Landscape adapter with six columns; for example, 13 items fill three rows, and the last row
 * holds one.
 */
package com.weldemex.sharelib.onekeyshare.themes.classic.land;

import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPage;
import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏网格：每行6格 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    /**
     * The page argument is not kept.
     */
    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
        super(platformList);
    }

    public int getColumnCount() {
        return 6;
    }
}
