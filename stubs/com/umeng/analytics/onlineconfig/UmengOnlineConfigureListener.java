// Stand-in for the listener interface of Umeng's online-parameter service, which can't be had.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
