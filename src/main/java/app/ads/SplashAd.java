/*
 * One splash ad; SplashParser fills most fields, and AdManager.getSplashAd sets imagePath to the
 * picture's cache file.
 */
package app.ads;

/**
 * 一个开屏广告的配置
 */
public class SplashAd {
	public String id;
	public String title;
	public String packageName;
	/** 广告图片 */
	public String imageUrl;
	/** 点击打开的链接 */
	public String clickUrl;
	/** 广告图片的本地缓存 */
	public String imagePath;
	public String countries;
	public String excludeCountries;
	public int type;
	/** 展示秒数 */
	public int duration;
	public int score;
	public String[] keywords;
	public String[] installerPackages;
}
