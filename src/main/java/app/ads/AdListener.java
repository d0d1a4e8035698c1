/*
 * Callbacks for an ad being received, failing with a message, or closed.
 */
package app.ads;

/**
 * 游戏传入的广告回调
 */
public interface AdListener {
	void onAdReceive();

	void onAdFailed(String message);

	void onAdClosed();
}
