package cn.sharesdk.framework.statistics.b;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/** 分享内容统计 */
public class f {
	/** 过滤后的分享内容：b 文本，c 链接，d 网络图片，e 本地图片，f 位图，g 上报的SNS内容 */
	public static class a {
		public String b;
		public ArrayList<String> c = new ArrayList<String>();
		public ArrayList<String> d = new ArrayList<String>();
		public ArrayList<String> e = new ArrayList<String>();
		public ArrayList<Bitmap> f = new ArrayList<Bitmap>();
		public HashMap<String, Object> g;
	}
}
