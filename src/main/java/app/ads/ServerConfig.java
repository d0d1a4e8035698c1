/*
 * Keeps the loaded pack's version and its comma-joined file names in the private preferences file
 * "server_config".
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存线上广告包的版本和其中的文件名
 */
public class ServerConfig {
	private SharedPreferences prefs;

	public ServerConfig(Context context) {
		prefs = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
	}

	/** 首次安装为 "0.0" */
	public String getVersion() {
		return prefs.getString("version", "0.0");
	}

	public void setVersion(String version) {
		// commit writes synchronously, so a restart right after still sees the new value.
		prefs.edit().putString("version", version).commit();
	}

	/** 没有记录时为 null */
	public String getFileNames() {
		return prefs.getString("fileNames", null);
	}

	public void setFileNames(String fileNames) {
		prefs.edit().putString("fileNames", fileNames).commit();
	}
}
