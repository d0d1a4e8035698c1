/*
 * Gives the exit views the More Apps list held by the application and one kept splash ad.
 */
package app.ads;

import com.kg.utils.GameApplication;

import java.io.File;
import java.util.List;

/**
 * 退出框使用的推荐列表和开屏广告
 */
public class AdManager {
	private static SplashAd splashAd;

	/** More Apps 列表 */
	public static List<GameItem> getAdItems() {
		return GameApplication.getInstance().gameItems;
	}

	/**
	 * 抽取一次开屏广告并保留，点击时打开的就是展示的那个；没有抽到时下次再抽
	 */
	public static SplashAd getSplashAd() {
		// Only a null pick is retried; once an ad is kept, it is returned for the rest of the
		// process.
		if (splashAd == null) {
			SplashAd ad = GameApplication.getInstance().currentSplash();
			if (ad != null && ad.imageUrl != null) {
				// 与 downloadResources 相同的缓存文件名
				String name = ad.imageUrl;
				int pos = name.lastIndexOf('/');
				// Example: ".../img/s1.png" becomes "s1.png", and the path ends in "img-" plus
				// "s1.png".hashCode(); a slash at index 0 is kept.
				if (pos > 0) {
					name = name.substring(pos + 1);
				}
				ad.imagePath = GameApplication.BITMAPCACHE + File.separator + "img-" + name.hashCode();
			}
			splashAd = ad;
		}
		return splashAd;
	}
}
