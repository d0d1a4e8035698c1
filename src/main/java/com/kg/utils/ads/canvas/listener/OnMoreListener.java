/*
 * One-method callback for a More click, so a lambda can implement it.
 */
package com.kg.utils.ads.canvas.listener;

public interface OnMoreListener {
	void onMoreClick();
}
