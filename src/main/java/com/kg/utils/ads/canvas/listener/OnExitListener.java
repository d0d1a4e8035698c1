/*
 * One-method callback for the exit choice, so a lambda can implement it.
 */
package com.kg.utils.ads.canvas.listener;

public interface OnExitListener {
	void onExitEvent();
}
