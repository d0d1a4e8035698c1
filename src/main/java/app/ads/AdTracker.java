/*
 * Counts each ad click as analytics event "ad_click" against the application.
 */
package app.ads;

import com.kg.utils.GameApplication;
import com.umeng.analytics.game.UMGameAgent;

/**
 * 广告点击统计
 */
public class AdTracker {

	public static void report() {
		UMGameAgent.onEvent(GameApplication.getInstance(), "ad_click");
	}
}
