/*
 * Small helpers shared by the ad code: reading an online parameter as a string map, extracting a
 * pack zip into a folder, opening store pages or links, loading cached pictures and drawing
 * distinct random indexes.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.kg.utils.GameApplication;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AdUtils {

	/**
	 * 在线参数 name 的值(JSON对象文本)转为Map；没有或无法解析时为空Map
	 */
	public static Map<String, String> loadParams(Context context, String name) {
		// Any failure, including a missing or non-JSON value, clears what was read, so callers get
		// all keys or none; non-string values are turned into text by getString.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject o = new JSONObject(UMGameAgent.getConfigParams(context, name));
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, o.getString(key));
			}
		} catch (Exception e) {
			map.clear();
		}
		return map;
	}

	/**
	 * 解压到 dir，返回解压出的文件名，以","分隔
	 */
	public static String unzip(File zip, File dir) throws Exception {
		List<String> names = new ArrayList<String>();
		// The trailing separator makes the prefix test exact: with dir "/d/x", a file "/d/xy/a"
		// does not pass as inside.
		String base = dir.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				// 不解压到 dir 之外
				if (entry.isDirectory() || !file.getCanonicalPath().startsWith(base)) continue;
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					// Reads the current entry only; read returns -1 at its end, and getNextEntry
					// then moves on.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				names.add(entry.getName());
			}
		} finally {
			in.close();
		}
		// Names keep their zip paths in zip order, e.g. "config.json,img/a.png"; an empty zip
		// gives "".
		return TextUtils.join(",", names);
	}

	/**
	 * 打开链接；没有链接时打开 packageName 的商店页
	 */
	public static void openLink(Context context, String url, String packageName) {
		// With no url, the store page is built from packageName; with neither, nothing opens.
		if (TextUtils.isEmpty(url)) {
			if (TextUtils.isEmpty(packageName)) return;
			url = "market://details?id=" + packageName;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because the context may be the application rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * type 1：url 是包名，打开商店页；其他：直接打开 url
	 */
	public static void openAd(Context context, String url, int type) {
		// Type 1 treats url as a package name and opens its store page; every other type opens it
		// as a link.
		if (type == 1) {
			openLink(context, null, url);
		} else {
			openLink(context, url, null);
		}
	}

	public static void openSplashAd(Context context, String url, int type, String id) {
		openAd(context, url, type);
		// Counted only after startActivity returns, so a click that throws is not reported.
		AdTracker.report();
	}

	/**
	 * 缓存目录中的图片；没有该文件时为 null
	 */
	public static Bitmap getCachedBitmap(String name) {
		File file = new File(GameApplication.BITMAPCACHE, name);
		// decodeFile can still return null when the file is not a readable image.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * [min, max] 中 count 个不重复的随机数
	 */
	public static int[] randomIndexes(int min, int max, int count) {
		List<Integer> all = new ArrayList<Integer>();
		// Holds every value of [min, max]; a count above that size throws. Example: min 0, max 4,
		// count 2 gives two distinct values of 0..4 in random order.
		for (int i = min; i <= max; i++) {
			all.add(i);
		}
		Collections.shuffle(all);
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = all.get(i);
		}
		return result;
	}

	public static Drawable createDrawable(Bitmap bitmap) {
		// The application's resources let the bitmap be scaled for the screen density.
		return new BitmapDrawable(GameApplication.getInstance().getResources(), bitmap);
	}
}
