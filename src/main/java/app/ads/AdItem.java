/*
 * One config.json entry; weight steers weighted picks, while score and lastWeight come from
 * ranking.
 */
package app.ads;

/**
 * config.json 中开屏或推送列表的一项
 */
public class AdItem {
	public String packageName;
	public String configUrl;
	public String countries;
	public String excludeCountries;
	public String[] keywords;
	public int weight;
	public int score;
	public int lastWeight;
	public boolean hidden;
}
