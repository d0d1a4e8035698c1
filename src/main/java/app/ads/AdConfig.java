/*
 * Holds process-wide ad settings as static fields that the parsers and online parameters write and
 * the ad code reads. There is no locking, and each value lasts until overwritten. Only
 * isMoreEnabled computes anything, from the application's stored More Apps text.
 */
package app.ads;

import android.text.TextUtils;

import com.kg.utils.GameApplication;

/**
 * 广告配置，由在线参数(initUmeng)和广告列表(AdListParser)填写
 */
public class AdConfig {
	/**
	 * AdRulesTest.parse resets this to false before parsing config.json and waits for it to turn
	 * true, so it marks a finished splash list.
	 */
	public static boolean splashReady = false;
	public static boolean pushReady = false;
	public static boolean gameReady = false;
	public static boolean enabled = true;
	public static boolean stickeezEnabled = false;
	public static boolean familyLaunchHidden = false;
	public static boolean familyCountryHidden = false;

	public static int facebookSize;
	/** 广告延时，毫秒 */
	public static int adDelayMillis;

	/**
	 * Tags matched against splash keywords when splash items are ranked; AdRulesTest resets it to
	 * null before each parse.
	 */
	public static String[] tags;
	public static String[] inmobiIds;
	public static String[] baiduIds;
	public static String[] ampiriIds;
	public static String[] bannerIds;
	public static String[] gameAdIds;

	public static String admobBanner;
	public static String admobFull;
	public static String admobNative;
	public static String fbBanner;
	public static String fbFull;
	public static String fbNative;
	public static String fbNativeFirst;
	public static String fbNativeSecond;
	public static String vungleId;
	public static String unityId;
	public static String adcolonyId;
	public static String adcolonyZoneId;
	public static String myBanner;
	public static String exitAd;
	public static String launchAd;
	/** More Apps 文件地址，来自config.json */
	public static String moreAppsUrl;
	/** 开屏广告截止日期 yyMMdd，来自config.json */
	public static String expireDate;

	/**
	 * Settings "0", "1" and "2" choose between the plain and the China parameters as the table in
	 * AdRulesTest lays out; both default to "1".
	 */
	public static String bannerSetting = "1";
	public static String gameAdSetting = "1";

	/**
	 * "更多"按钮只在已拿到More Apps列表后显示
	 */
	public static boolean isMoreEnabled() {
		// False before the application exists, and also while the stored text is null or empty, so
		// More stays hidden until the list is stored.
		GameApplication app = GameApplication.getInstance();
		return app != null && !TextUtils.isEmpty(app.getAppData());
	}
}
