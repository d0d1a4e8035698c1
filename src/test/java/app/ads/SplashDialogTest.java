/*
 * Tests SplashDialog with a given image and with an ad picked from the application's splash list.
 * It records AdListener calls in calls and checks the intents that clicks start. Where no ad can
 * be shown, the constructor alone reports onAdFailed, with no show. Otherwise show reports
 * onAdReceive. A picked ad's layout depends on the static AdSize.isSmallScreen and on orientation,
 * so each test sets these, after Fixtures.pickable where a picked ad is needed.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kg.utils.GameApplication;
import com.kg.utils.ads.AdSize;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashDialogTest {
	GameApplication app = GameApplication.getInstance();
	/**
	 * Copy-on-write, so waitFor can keep reading it while the dialog adds "closed" later.
	 */
	List<String> calls = new CopyOnWriteArrayList<String>();
	AdListener listener = new AdListener() {
		public void onAdReceive() { calls.add("receive"); }
		public void onAdFailed(String message) { calls.add("failed"); }
		public void onAdClosed() { calls.add("closed"); }
	};
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	SplashDialog show(String type, String imageUrl) {
		// The last two arguments are the image URL and the link that a click should open.
		SplashDialog dialog = new SplashDialog(activity, type, null, listener, imageUrl, "https://ads.example/link");
		dialog.show();
		return dialog;
	}

	static View content(SplashDialog dialog) {
		// The dialog's own root view, the first child of its content frame.
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	SplashDialog showGivenImage() throws Exception {
		// Writes pic.png into the cache under the name built from its hash, so the given image is
		// found without a download.
		Files.write(new File(GameApplication.BITMAPCACHE, "img-" + "pic.png".hashCode()).toPath(), Fixtures.png());
		AdSize.isSmallScreen = false;
		return show("1", "https://ads.example/pic.png");
	}

	@Test
	public void givenImageIsShown() throws Exception {
		showGivenImage();
		assertEquals("[receive]", calls.toString());
	}

	@Test
	public void givenImageClickOpensLink() throws Exception {
		content(showGivenImage()).performClick();
		// A click on the root view opens the link passed to the constructor.
		assertEquals("https://ads.example/link", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void typeZeroFails() {
		// Type "0" fails in the constructor, before any show.
		new SplashDialog(activity, "0", null, listener, null, null);
		assertEquals("[failed]", calls.toString());
	}

	@Test
	public void pickedAdGetsTheLayoutOfTheScreen() throws Exception {
		Fixtures.pickable(app, 5);
		AdSize.isSmallScreen = false;
		View image = content(show("1", null));
		// On a large screen the picked ad has no frame.
		assertNull(Fixtures.find(image, "kg_dialog_frame_"));
		AdSize.isSmallScreen = true;
		View frame = content(show("1", null));
		assertNotNull(Fixtures.find(frame, "kg_dialog_frame_"));
		// On a small screen it gets a frame but no get button; landscape below adds that button.
		assertNull(Fixtures.find(frame, "kg_btns_get"));
		RuntimeEnvironment.setQualifiers("+land");
		View featured = content(show("1", null));
		Fixtures.find(featured, "kg_btns_get").performClick();
		assertEquals("https://ads.example/shown", shadowOf(app).getNextStartedActivity().getDataString());
		// Each of the three shows reported one receive.
		assertEquals("[receive, receive, receive]", calls.toString());
	}

	@Test
	public void expiredAdFails() throws Exception {
		Fixtures.pickable(app, 5);
		// With this expiry date set, the picked ad is refused in the constructor.
		AdConfig.expireDate = "000101";
		AdSize.isSmallScreen = false;
		new SplashDialog(activity, "1", null, listener, null, null);
		assertEquals("[failed]", calls.toString());
	}

	@Test
	public void closeAndBackCallOnAdClosedOnce() throws Exception {
		Fixtures.pickable(app, 5);
		AdSize.isSmallScreen = true;
		SplashDialog dialog = show("1", null);
		Fixtures.find(content(dialog), "kg_btn_x_").performClick();
		dialog.onBackPressed();
		// The close button and the later back press together give only one "closed".
		assertEquals("[receive, closed]", calls.toString());
	}

	@Test
	public void imageAdClosesAfterItsDuration() throws Exception {
		Fixtures.pickable(app, 1);
		AdSize.isSmallScreen = false;
		show("1", null);
		// With a duration of 1 the dialog closes by itself, and the test waits up to about 10 s
		// for onAdClosed.
		Fixtures.waitFor(() -> calls.contains("closed"));
	}
}
