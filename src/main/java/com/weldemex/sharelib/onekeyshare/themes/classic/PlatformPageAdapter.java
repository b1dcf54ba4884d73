/*
 * Grid adapter over the mixed item list built by PlatformPage; subclasses only choose the column
 * count. Each cell is a centered vertical LinearLayout. Platforms show a name looked up from
 * resources, while custom logos show their bitmap above their label.
 */
package com.weldemex.sharelib.onekeyshare.themes.classic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.res.R;

import com.weldemex.sharelib.onekeyshare.CustomerLogo;

import java.util.ArrayList;

/** 分享页面网格的适配器：平台的格子显示其名称，自定义图标的格子显示图标和名称 */
public abstract class PlatformPageAdapter extends BaseAdapter {
    private final ArrayList<Object> items;

    public PlatformPageAdapter(ArrayList<Object> items) {
        this.items = items;
    }

    /** 网格的列数 */
    public abstract int getColumnCount();

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids stay stable only while the list is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so every call builds a new cell.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // 8 dp of padding, converted to pixels for the device density.
        int padding = R.dipToPx(context, 8);
        cell.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        Object item = items.get(position);
        if (item instanceof Platform) {
            // The name is a string resource keyed by the lowercased platform name, e.g. "Alipay"
            // gives "alipay"; platform cells get no icon.
            label.setText(R.getString(context, ((Platform) item).getName().toLowerCase()));
        } else {
            CustomerLogo logo = (CustomerLogo) item;
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(logo.logo);
            // The icon is added before the label so it sits above it.
            cell.addView(icon);
            label.setText(logo.label);
        }
        cell.addView(label);
        return cell;
    }
}
