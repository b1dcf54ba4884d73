/*
 * Holds filtered share content as plain public fields for statistics. The four list fields start
 * empty and non-null, while text and snsMap start null until set.
 */
package cn.sharesdk.framework.statistics.b;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/** 分享内容统计 */
public class ShareContentStatistics {
	/** 过滤后的分享内容：文本，链接，网络图片，本地图片，位图，上报的SNS内容 */
	public static class FilteredContent {
		public String text;
		public ArrayList<String> urls = new ArrayList<String>();
		public ArrayList<String> imageUrls = new ArrayList<String>();
		public ArrayList<String> imagePaths = new ArrayList<String>();
		public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		public HashMap<String, Object> snsMap;
	}
}
