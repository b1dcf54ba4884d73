/*
 * Shows the share grid by registering itself with AuthorizeActivity under NAME and then starting
 * that activity. When the activity calls onCreate, the page builds a GridView of all platforms
 * followed by the custom logos, using the adapter a subclass supplies. A tap shares on the
 * platform or runs the logo's listener, then finishes the activity.
 */
package com.weldemex.sharelib.onekeyshare.themes.classic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.AuthorizeActivity;
import cn.sharesdk.framework.AuthorizeAdapter;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.weldemex.sharelib.onekeyshare.CustomerLogo;
import com.weldemex.sharelib.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 经典主题的分享页面，由AuthorizeActivity通过其监听器承载：平台和自定义图标排成网格，
 * 点击平台即在其上分享，点击自定义图标即调用其监听器，随后关闭页面。
 */
public abstract class PlatformPage implements AuthorizeActivity.AuthorizeActivityListener {
    public static final String NAME = "OnekeyShare";

    protected final OnekeyShareThemeImpl impl;
    private AuthorizeActivity activity;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        // Registration happens before the intent is sent, because the activity is started with
        // NAME in its "name" extra.
        AuthorizeActivity.registerListener(NAME, this);
        Intent i = new Intent(context, AuthorizeActivity.class);
        i.putExtra("name", NAME);
        // NEW_TASK lets show start the activity from a context that is not an Activity, such as
        // the application.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void onCreate(AuthorizeActivity activity, AuthorizeAdapter adapter) {
        // The activity is kept for the grid, the orientation requests and the finish after a tap;
        // those need this call to have run first.
        this.activity = activity;
        onCreate();
    }

    public void onCreate() {
        // Platforms come first in ShareSDK's order, then custom logos in the order they were
        // added; adapter positions index this same list.
        ArrayList<Object> items = new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList()));
        items.addAll(impl.getCustomerLogos());
        PlatformPageAdapter adapter = newAdapter(items);
        GridView grid = new GridView(activity);
        grid.setNumColumns(adapter.getColumnCount());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Anything that is not a Platform is treated as a CustomerLogo, the only other
                // kind put into items.
                if (item instanceof Platform) {
                    impl.share((Platform) item);
                } else {
                    ((CustomerLogo) item).listener.onClick(view);
                }
                // The activity closes after every tap, whichever kind of item was chosen.
                activity.finish();
            }
        });
        activity.setContentView(grid);
    }

    protected void requestPortraitOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void requestLandscapeOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);

    /**
     * Empty hooks the listener interface requires.
     */
    public void onActivityResult(AuthorizeActivity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
