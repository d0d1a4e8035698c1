package app.ads;

import android.text.TextUtils;

import com.kg.utils.GameApplication;

public class AdConfig2 {

	/**
	 * "更多"按钮只在已拿到More Apps列表后显示
	 */
	public static boolean isMoreEnabled() {
		GameApplication app = GameApplication.getInstance();
		return app != null && !TextUtils.isEmpty(app.getAppData());
	}
}
