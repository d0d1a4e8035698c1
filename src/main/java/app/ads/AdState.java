package app.ads;

import android.app.Activity;
import android.os.Handler;

/**
 * 游戏设置的运行状态
 */
public class AdState {
	/** 游戏当前的Activity */
	public static Activity activity;
	/** 游戏的Handler，在线参数更新后收到消息121 */
	public static Handler handler;
	/** 上次按返回键的时间 */
	public static long lastBackTime;
	/** 下次图片开屏要展示的广告 */
	public static SplashAd pendingSplash;
}
