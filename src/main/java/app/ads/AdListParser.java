/*
 * Reads config.json text into a splash item list and a push item list, and writes the More Apps
 * address and the expiry date straight into AdConfig. Call parse once and then read the lists; a
 * second call appends the same items again.
 */
package app.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 config.json：开屏列表、推送列表、More Apps 地址和截止日期
 */
public class AdListParser {
	private String json;
	private List<AdItem> splashItems = new ArrayList<AdItem>();
	private List<AdItem> pushItems = new ArrayList<AdItem>();

	public AdListParser(String json) {
		this.json = json;
	}

	public void parse() {
		// Any failure is logged and ends parsing, so values read before it, such as moreAppsUrl,
		// stay set while the later lists stay empty or partial.
		try {
			JSONObject root = new JSONObject(json);
			if (root.has("moreAppsUrl")) AdConfig.moreAppsUrl = root.getString("moreAppsUrl");
			if (root.has("expireDate")) AdConfig.expireDate = root.getString("expireDate");
			readItems(root.optJSONArray("splash"), splashItems);
			readItems(root.optJSONArray("push"), pushItems);
		} catch (Exception e) {
			DebugLog.log("config.json: " + e, "base");
		}
	}

	private void readItems(JSONArray array, List<AdItem> items) {
		// A missing array leaves the list empty; entries that are not objects are skipped, and an
		// absent weight reads as 0.
		if (array == null) return;
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) continue;
			AdItem item = new AdItem();
			item.configUrl = o.optString("configUrl", null);
			item.weight = o.optInt("weight");
			item.countries = o.optString("countries", null);
			item.excludeCountries = o.optString("excludeCountries", null);
			items.add(item);
		}
	}

	public List<AdItem> getSplashItems() {
		return splashItems;
	}

	public List<AdItem> getPushItems() {
		return pushItems;
	}
}
