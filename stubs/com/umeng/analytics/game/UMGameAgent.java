// Stand-in for Umeng's game analytics agent and its online parameters, which can't be had.
// The online parameters are a JSON object (name -> text) in the file that the system property
// umeng.online.params names.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UMGameAgent {

	/** Passes the online parameters to the listener, as the service answers an app that starts. */
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		JSONObject params = readParams();
		if (params != null) {
			listener.onDataReceived(params);
		}
	}

	/** The online parameter key; "" when absent. */
	public static String getConfigParams(Context context, String key) {
		JSONObject params = readParams();
		return params == null ? "" : params.optString(key, "");
	}

	/**
	 * Only logs; Umeng's agent records the event for its analytics service.
	 */
	public static void onEvent(Context context, String id) {
		Log.i("UMGameAgent", "event " + id);
	}

	private static JSONObject readParams() {
		String path = System.getProperty("umeng.online.params");
		try {
			return path == null ? null : new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}
}
