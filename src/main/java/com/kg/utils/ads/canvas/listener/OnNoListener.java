/*
 * One-method callback for cancelling, so a lambda can implement it.
 */
package com.kg.utils.ads.canvas.listener;

public interface OnNoListener {
	void onCancelEvent();
}
