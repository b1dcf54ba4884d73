/*
 * Portrait adapter with four columns; for example, 13 items fill four rows, and the last row holds
 * one.
 */
package com.weldemex.sharelib.onekeyshare.themes.classic.port;

import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPage;
import com.weldemex.sharelib.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏网格：每行4格 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    /**
     * The page argument is not kept.
     */
    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platformList) {
        super(platformList);
    }

    public int getColumnCount() {
        return 4;
    }
}
