/*
 * Logging stays off until enable() is called, then stays on for the process.
 */
package app.ads;

import android.util.Log;

/**
 * 调试日志，在线参数 debug 为 ON 时才输出
 */
public class DebugLog {
	private static boolean enabled = false;

	public static void enable() {
		enabled = true;
	}

	public static void log(String msg, String tag) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
