/*
 * Fades a view from opaque to fully clear over 700 milliseconds.
 */
package app.ads;

import android.view.animation.AlphaAnimation;

public class FadeOutAnimation extends AlphaAnimation {

	public FadeOutAnimation() {
		super(1f, 0f);
		setDuration(700);
	}
}
