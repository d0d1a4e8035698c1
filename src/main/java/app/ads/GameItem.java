package app.ads;

/**
 * More Apps 中的一个应用
 */
public class GameItem {
	public String title;
	public String description;
	public String imageUrl;
	/**
	 * Passed with type to AdUtils.openAd.
	 */
	public String url;
	/** 1 表示 url 是包名 */
	public int type;
}
