/*
 * Reads screen size class, density, orientation and height from the application's resources.
 */
package com.kg.utils.ads;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.kg.utils.GameApplication;

/**
 * 屏幕尺寸，来自应用的显示参数和配置
 */
public class AdSize {
	/** 屏幕尺寸类别为 large 或 xlarge */
	public static boolean isLargeScreen;
	public static boolean isSmallScreen;

	static {
		// Runs once, when the class is first used, and needs the application already created;
		// later configuration changes do not update the two flags.
		int size = resources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and xlarge count as large; small, normal and undefined count as small.
		isLargeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isSmallScreen = !isLargeScreen;
	}

	private static Resources resources() {
		return GameApplication.getInstance().getResources();
	}

	public static float getDensity() {
		return resources().getDisplayMetrics().density;
	}

	public static boolean isLandscape() {
		return resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** 屏幕高度，像素 */
	public static int getScreenHeight() {
		return resources().getDisplayMetrics().heightPixels;
	}
}
