/*
 * Finds the subclasses of AbstractWeibo in the app's code, creates an instance of each through a
 * Context constructor, and returns them ordered by sort id. It also reads and caches per-node
 * attribute maps from an XML asset. The first load scans the app's dex file and records the
 * matching classes in weiboClasses, so later loadWeibos calls only instantiate those classes
 * again. getWeibos keeps the first sorted array, while loadWeibos builds a fresh one on each call.
 * getDevInfo and setDevInfo share devInfoCache, which setDevInfo changes only in memory.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * 微博加载器，用于获取已有的微博对象
 * 
 */
public final class WeiboLoader {
	private AbstractWeibo[] weibos;
	private ArrayList weiboClasses;
	private HashMap devInfoCache;

	/** 获取所有微博 */
	public final AbstractWeibo[] getWeibos(Context context) {
		// A null result is not cached, so a failed load is tried again on the next call.
		if (weibos != null) {
			return weibos;
		}
		weibos = loadWeibos(context);
		return weibos;
	}

	/** 创建配置中所有微博对象 */
	public final AbstractWeibo[] loadWeibos(Context context) {
		ArrayList temp;
		// 如果已经知道各个微博对象类了，就逐个调用其构造函数，否则扫描dex文件
		if (weiboClasses == null || weiboClasses.size() <= 0) {
			PackageInfo ownPackageInfo = getOwnPackageInfo(context);
			if (ownPackageInfo == null) {
				return null;
			}
			// The class list is started empty before scanning; if the scan fails it stays empty,
			// and the next load scans again.
			weiboClasses = new ArrayList();
			temp = scanDexForWeibos(context, ownPackageInfo);
		} else {
			temp = instantiateRegisteredWeibos(context);
		}
		return sortWeibos(temp);
	}

	// 给微博对象排序
	private static AbstractWeibo[] sortWeibos(ArrayList temp) {
		if (temp == null) {
			return null;
		}
		ArrayList plats = new ArrayList();
		// Selection sort by ascending getSortId: a pass removes the smallest remaining entry, and
		// the strict < keeps the earlier of equal ids first. For example, ids [3, 1, 3] come out
		// as 1, then the first 3, then the second 3.
		while (temp.size() > 0) {
			int pos = Integer.MIN_VALUE;
			int sort = Integer.MAX_VALUE;
			for (int i = 0, size = temp.size(); i < size; i++) {
				int s = ((AbstractWeibo) temp.get(i)).getSortId();
				if (s < sort) {
					sort = s;
					pos = i;
				}
			}
			if (pos >= 0) {
				AbstractWeibo p = (AbstractWeibo) temp.remove(pos);
				plats.add(p);
			}
		}
		AbstractWeibo[] ps = new AbstractWeibo[plats.size()];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = (AbstractWeibo) plats.get(i);
		}
		return ps;
	}

	// 在已安装的包中查找本应用的包信息，找不到或出错时返回null
	private static PackageInfo getOwnPackageInfo(Context context) {
		// The app's own package is found by scanning the installed-package list for a matching
		// name; no match or any exception gives null, which makes loadWeibos return null.
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
			for (PackageInfo pi : packageInfos) {
				if (packageName.equals(pi.packageName)) {
					return pi;
				}
			}
		} catch (Throwable t) {}
		return null;
	}

	// 根据注册的微博对象列表，逐个实例化微博对象
	@SuppressWarnings("unchecked")
	private ArrayList instantiateRegisteredWeibos(Context context) {
		ArrayList temp = new ArrayList();
		for (Class clazz : (ArrayList<Class>) weiboClasses) {
			try {
				// Classes without a public Context constructor, or whose constructor throws, are
				// skipped silently, so the result can be shorter than weiboClasses.
				Constructor con = clazz.getConstructor(Context.class);
				AbstractWeibo weibo = (AbstractWeibo) con.newInstance(context);
				temp.add(weibo);
			} catch (Throwable t) {}
		}
		return temp;
	}

	// 扫描dex来获取所有的微博对象类，并且逐个实例化，最后返回这些微博对象的实例
	@SuppressWarnings("unchecked")
	private ArrayList scanDexForWeibos(Context context, PackageInfo ownPackageInfo) {
		ArrayList temp = new ArrayList();
		Enumeration classNames = null;
		// 通过dex扫描所有类名
		try {
			// Class names come from the dex file at the APK's source path; if it cannot be opened,
			// the method returns null.
			String apk = ownPackageInfo.applicationInfo.sourceDir;
			DexFile dx = new DexFile(apk);
			classNames = dx.entries();
			try {
				dx.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} catch (Throwable t) {
			return null;
		}
		String weiboClass = AbstractWeibo.class.getName();
		// 逐个获得类名，并尝试实例化其中的微博类
		while (classNames != null && classNames.hasMoreElements()) {
			String className = (String) classNames.nextElement();
			// Names containing $ are nested or anonymous classes and are not considered.
			if (className.contains("$")) {
				continue;
			}
			// Class.forName initializes every scanned class, running its static initializers, and
			// any failure for one class just skips it.
			try {
				// 获得类后，再判断其父类
				Class clazz = Class.forName(className);
				if (clazz == null) {
					continue;
				}
				// The walk starts at the direct superclass and compares names, so AbstractWeibo
				// itself is not matched while indirect subclasses are.
				clazz = clazz.getSuperclass();
				while (clazz != null) {
					if (!weiboClass.equals(clazz.getName())) {
						clazz = clazz.getSuperclass();
						continue;
					}
					// The class is registered before it is constructed, so one whose constructor
					// throws stays in weiboClasses without an instance in the result.
					weiboClasses.add(Class.forName(className));
					Constructor con = Class.forName(className).getConstructor(Context.class);
					AbstractWeibo weibo = (AbstractWeibo) con.newInstance(context);
					temp.add(weibo);
					break;
				}
			} catch (Throwable t) {}
		}
		return temp;
	}

	// 从配置文件中加载指定节点的属性
	@SuppressWarnings("unchecked")
	private void loadDevInfo(Context context, String name) {
		HashMap result = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlpullparser = factory.newPullParser();
			InputStream is = context.getAssets().open("ShareSDKDevInfor.xml");
			xmlpullparser.setInput(is, "utf-8");
			int eventType = xmlpullparser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only the first start tag with this local name is read, since the parser is
				// namespace-aware; all its attributes are copied and parsing stops there.
				if (eventType == XmlPullParser.START_TAG && name.equals(xmlpullparser.getName())) {
					int count = xmlpullparser.getAttributeCount();
					result = new HashMap();
					for (int i = 0; i < count; i++) {
						String attrName = xmlpullparser.getAttributeName(i);
						String attrVal = xmlpullparser.getAttributeValue(i);
						result.put(attrName, attrVal);
					}
					break;
				} else {
					eventType = xmlpullparser.next();
				}
			}
			is.close();
		} catch (Throwable t) {
			t.printStackTrace();
			result = null;
		}
		// A null result is still stored when the node is missing or parsing fails. getDevInfo and
		// setDevInfo treat a null entry as a miss, so they will parse the asset again next time.
		devInfoCache.put(name, result);
	}

	/**
	 * 获得指定属性的值
	 * @param context 上下文
	 * @param nodeName xml节点名
	 * @param key 要获取的值的属性名
	 * @return 属性值
	 */
	@SuppressWarnings("unchecked")
	public final String getDevInfo(Context context, String nodeName, String key) {
		if (devInfoCache == null) {
			devInfoCache = new HashMap();
		}

		HashMap result = (HashMap) devInfoCache.get(nodeName);
		if (result == null) {
			loadDevInfo(context, nodeName);
		}

		result = (HashMap) devInfoCache.get(nodeName);
		if (result == null) {
			return null;
		}
		// Returns null when the node is absent or has no attribute with this key.
		return (String) result.get(key);
	}

	/**
	 * 设置指定属性的值
	 * @param context 上下文
	 * @param nodeName xml节点名
	 * @param key 要设置的值的属性名
	 * @param value 指定属性的值
	 */
	@SuppressWarnings("unchecked")
	public final void setDevInfo(Context context, String nodeName, String key, String value) {
		if (devInfoCache == null) {
			devInfoCache = new HashMap();
		}

		HashMap result = (HashMap) devInfoCache.get(nodeName);
		if (result == null) {
			loadDevInfo(context, nodeName);
		}

		result = (HashMap) devInfoCache.get(nodeName);
		if (result == null) {
			// A node not found in the asset gets a new empty map, so a value set here can be read
			// back through getDevInfo even though the file is never written.
			result = new HashMap();
			devInfoCache.put(nodeName, result);
		}
		result.put(key, value);
	}

}
