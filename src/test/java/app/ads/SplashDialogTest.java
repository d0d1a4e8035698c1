package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.kg.utils.GameApplication;
import com.kg.utils.ads.AdSize;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashDialogTest {
	List<String> calls = new ArrayList<String>();
	AdListener listener = new AdListener() {
		public void onAdReceive() { calls.add("receive"); }
		public void onAdFailed(String message) { calls.add("failed"); }
		public void onAdClosed() { calls.add("closed"); }
	};
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	SplashDialog show(String type, String imageUrl) {
		SplashDialog dialog = new SplashDialog(activity, type, null, listener, imageUrl, "https://ads.example/link");
		dialog.show();
		return dialog;
	}

	SplashDialog showGivenImage() throws Exception {
		Files.write(new File(GameApplication.BITMAPCACHE, "img-" + "pic.png".hashCode()).toPath(), AdPack.png());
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
		SplashDialog dialog = showGivenImage();
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals("https://ads.example/link", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
	}
}
