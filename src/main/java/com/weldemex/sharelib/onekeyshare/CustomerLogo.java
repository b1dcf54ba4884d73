/*
 * Plain holder for one extra grid entry: a bitmap, a label and the click handler run when the
 * entry is tapped.
 */
package com.weldemex.sharelib.onekeyshare;

import android.graphics.Bitmap;
import android.view.View.OnClickListener;

/** 分享列表中的自定义图标：图标、名称和点击的处理 */
public class CustomerLogo {
    public Bitmap logo;
    public String label;
    public OnClickListener listener;
}
