/*
 * Routes ad messages to DebugLog under tag "ad", printed only when enabled.
 */
package app.ads;

public class AdLogger {

	public static void log(String msg) {
		DebugLog.log(msg, "ad");
	}
}
