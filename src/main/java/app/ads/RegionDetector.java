/*
 * Answers two questions about the device: whether the default locale's country is CN, and whether
 * Google Play installed the app.
 */
package app.ads;

import com.kg.utils.GameApplication;

import java.util.Locale;

public class RegionDetector {
	private static RegionDetector instance = new RegionDetector();

	public static RegionDetector getInstance() {
		return instance;
	}

	/** 默认语言环境的国家是中国 */
	public boolean isChina() {
		return "CN".equals(Locale.getDefault().getCountry());
	}

	/** 应用由 Google Play 安装 */
	public boolean isGooglePlay() {
		GameApplication app = GameApplication.getInstance();
		// A null installer name gives false.
		return "com.android.vending".equals(app.getPackageManager().getInstallerPackageName(app.getPackageName()));
	}
}
