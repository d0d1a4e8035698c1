/*
 * Parses one push config text into a PushItem, or leaves null when the text is not a JSON object.
 */
package app.ads;

import org.json.JSONObject;

/**
 * 解析一个推送广告配置
 */
public class PushParser {
	private String json;
	private PushItem pushItem;

	public PushParser(String json) {
		this.json = json;
	}

	public void parse() {
		try {
			JSONObject o = new JSONObject(json);
			PushItem item = new PushItem();
			item.packageName = o.optString("packageName", null);
			item.url = o.optString("url", null);
			// Null when there is no keywords array; an empty array gives an empty one.
			item.keywords = SplashParser.strings(o.optJSONArray("keywords"));
			pushItem = item;
		} catch (Exception e) {
			pushItem = null;
		}
	}

	/** 解析失败时为 null */
	public PushItem getPushItem() {
		return pushItem;
	}
}
