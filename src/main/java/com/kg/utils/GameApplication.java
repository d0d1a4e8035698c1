/*
 * The game's Application; it adds the picture cache path and the stored More Apps text to
 * MainApplication.
 */
package com.kg.utils;

import app.ads.MainApplication;

/**
 * 游戏的 Application，由 manifest 指定
 */
public class GameApplication extends MainApplication {
	/** 图片缓存目录 */
	public static String BITMAPCACHE;

	/** More Apps 列表 */
	private String appData;

	public static GameApplication getInstance() {
		// Throws ClassCastException if the running application is not a GameApplication.
		return (GameApplication) MainApplication.getInstance();
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate() so code run from there already finds the cache path.
		BITMAPCACHE = getCacheDir().getPath();
		super.onCreate();
	}

	public void initAppData(String data) {
		appData = data;
	}

	public String getAppData() {
		return appData;
	}
}
