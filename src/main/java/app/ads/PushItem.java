/*
 * One push ad; PushParser fills packageName, url and keywords only.
 */
package app.ads;

/**
 * 一个推送广告的配置
 */
public class PushItem {
	public String packageName;
	public String url;
	public String countries;
	public String excludeCountries;
	public String[] keywords;
	public boolean hidden;
}
