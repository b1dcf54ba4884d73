package cn.sharesdk.framework.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** 公共模块的资源访问类 */
public final class R {
	private static final int BITMAP_DPI = 240;
	
	private static HashMap<String, String> strings;
	private static final String[] LANGUAGES = new String[] {
		"eng", "chs", "cht"
	};
	private static float density;
	
	/** 返回资源字符串自动识别语言的字符串 */
	public static String getString(Context context, String name) {
		if (strings == null) {
			initString();
		}
		int index = getLanguageIndex(context);
		String key = name + "_" + LANGUAGES[index];
		String str = null;
		if (strings != null) {
			str = strings.get(key);
		}
		if (str == null) {
			key = name + "_" + LANGUAGES[0];
			if (strings != null) {
				str = strings.get(key);
			}
		}
		if (str == null) {
			return "";
		}
		return str;
	}
	
	/** 获取当前位图资源 */
	public static Drawable getDrawable(Context context, String name) {
		Bitmap bm = getBitmap(context, name);
		if (bm == null || bm.isRecycled()) {
			return null;
		} else {
			return new BitmapDrawable(bm);
		}
	}
	
	/** 获取当前位图资源 */
	public static Bitmap getBitmap(Context context, String name) {
		try {
			String path = "/" + R.class.getName().replace('.', '/');
			path = path.substring(0, path.length() - 1);
			InputStream is = R.class.getResourceAsStream(
					path + name + ".png");
			Bitmap bm = getBitmap(is);
			is.close();
			return bm;
		} catch(Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	/** 初始化字符串资源 */
	private static void initString() {
		try {
			strings = new HashMap<String, String>();
			XmlPullParserFactory f
					= XmlPullParserFactory.newInstance();
	        f.setNamespaceAware(true);
	        XmlPullParser xmlParser = f.newPullParser();
	        
	        String path = "/" + R.class.getName().replace('.', '/');
			path = path.substring(0, path.length() - 1);
			InputStream is = R.class.getResourceAsStream(
					path + "strings.xml");
	        xmlParser.setInput(is, "utf-8");
	        
	        int eventType = xmlParser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	switch (eventType) {
	        	case XmlPullParser.START_TAG:
	        		String name = xmlParser.getName();
	        		if ("string".equals(name)) {
	        			String key = xmlParser.getAttributeValue(0);
	        			int et = xmlParser.next();
	        			String value = null;
	        			if (et == XmlPullParser.TEXT) {
	        				value = xmlParser.getText();
	        			}
	        			strings.put(key, value);
	        		}
	        		break;
	        	}
	        	eventType = xmlParser.next();
	        }
	        
	        is.close();
		} catch(Throwable t) {
			t.printStackTrace();
			strings = null;
		}
	}
	
	/** 获取当前语言 */
	private static int getLanguageIndex(Context context) {
		String language = Locale.getDefault().getLanguage();
		language += "_" + context.getResources()
			.getConfiguration().locale.getCountry().toLowerCase();
		int index = 0;
		if (language.indexOf("zh") > -1) {
			index = (language.indexOf("cn") > -1) ? 1 : 2;
		}
		return index;
	}
	
	/** 获取图片的伸缩倍率 */
	@SuppressWarnings("deprecation") 
	public static float getBitmapScale(Context context) {
		// 获取屏幕dpi
		DisplayMetrics dm = context.getResources()
				.getDisplayMetrics();
		float dpi = dm.density * 160;
		return dpi / BITMAP_DPI;
	}
	
	/** 执行位图缩放的处理 */
	public static Bitmap scaleBitmap(Context context, Bitmap b) {
		if(null == b || b.isRecycled()){
			return null;
		}
		int bw = b.getWidth();
		int bh = b.getHeight();
		
		int width = (int)(bw * getBitmapScale(context) + 0.5F);
		int height =  (int)(bh * getBitmapScale(context) + 0.5F);
		
		Bitmap out = null;
		try {
			out = Bitmap.createScaledBitmap(b, width, height, true);
		} catch (Throwable t) {
			
		}
		return out;
		
	}
	
	private static Bitmap getBitmap(InputStream is) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		return BitmapFactory.decodeStream(is, null, opts);
	}
	
	/** 从文件获取位图，需要调用recycle释放资源 */
	public static Bitmap getBitmap(File f) throws Throwable {
		FileInputStream fis = new FileInputStream(f);
		Bitmap bitmap = getBitmap(fis);
		fis.close();
		return bitmap;
	}
	
	/** 从文件路径获取位图，需要调用recycle释放资源 */
	public static Bitmap getBitmap(String path) throws Throwable {
		return getBitmap(new File(path));
	}
	
	/*将dp转换为px*/
	public static int dipToPx(Context context, int dip) {
		if (density <= 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
		return (int) (dip * density + 0.5f);
	}
	
}
