/*
 * Parses one splash config text into a SplashAd, leaving null when the text is not a JSON object;
 * PushParser shares its array helper.
 */
package app.ads;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析一个开屏广告配置
 */
public class SplashParser {
	private String json;
	private SplashAd splashAd;

	public SplashParser(String json) {
		this.json = json;
	}

	public void parse() {
		try {
			JSONObject o = new JSONObject(json);
			SplashAd ad = new SplashAd();
			ad.id = o.optString("id", null);
			ad.title = o.optString("title", null);
			ad.packageName = o.optString("packageName", null);
			ad.imageUrl = o.optString("imageUrl", null);
			ad.clickUrl = o.optString("clickUrl", null);
			// Missing numbers read as 0, and missing strings read as null.
			ad.type = o.optInt("type");
			ad.duration = o.optInt("duration");
			ad.keywords = strings(o.optJSONArray("keywords"));
			ad.installerPackages = strings(o.optJSONArray("installerPackages"));
			splashAd = ad;
		} catch (Exception e) {
			splashAd = null;
		}
	}

	/** 没有该数组时为 null */
	static String[] strings(JSONArray array) {
		if (array == null) return null;
		// An empty array gives an empty result, not null.
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.optString(i);
		}
		return result;
	}

	/** 解析失败时为 null */
	public SplashAd getSplashAd() {
		return splashAd;
	}
}
