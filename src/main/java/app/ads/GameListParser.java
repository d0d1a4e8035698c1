/*
 * Turns the More Apps text, a JSON array of objects, into GameItem objects; call parse once, then
 * read the list.
 */
package app.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 More Apps 文件
 */
public class GameListParser {
	private String data;
	private List<GameItem> gameItems = new ArrayList<GameItem>();

	public GameListParser(String data) {
		this.data = data;
	}

	public void parse() {
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				// A non-object entry throws and ends parsing, keeping the items before it; a
				// missing type reads as 0.
				JSONObject o = array.getJSONObject(i);
				GameItem item = new GameItem();
				item.title = o.optString("title", null);
				item.description = o.optString("description", null);
				item.imageUrl = o.optString("imageUrl", null);
				item.url = o.optString("url", null);
				item.type = o.optInt("type");
				gameItems.add(item);
			}
		} catch (Exception e) {
			DebugLog.log("more apps: " + e, "base");
		}
	}

	public List<GameItem> getGameItems() {
		return gameItems;
	}
}
