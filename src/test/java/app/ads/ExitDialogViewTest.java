/*
 * Tests ExitDialogView for dialog types 101, 102 and 103. Each test builds the view as the
 * activity's content, clicks buttons that Fixtures.find locates by drawable name, and checks
 * either the recorded callbacks or the intent the application started. show hands every view three
 * callbacks that append "exit", "cancel" or "more" to calls, so one assertion on that list checks
 * which buttons fired and in what order. The application's app data, gameItems or splash ad is set
 * before each show, and a later show sees the change.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.kg.utils.GameApplication;
import com.kg.utils.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogViewTest {
	GameApplication app = GameApplication.getInstance();
	/**
	 * Callback names in the order the dialog fired them, shared by every view in the test.
	 */
	List<String> calls = new ArrayList<String>();
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	ExitDialogView show(int type) {
		// AdState.activity is static, so it is pointed at this test's activity before each view is
		// built.
		AdState.activity = activity;
		ExitDialogView view = new ExitDialogView(activity, type, () -> calls.add("exit"),
				() -> calls.add("cancel"), () -> calls.add("more"));
		activity.setContentView(view);
		return view;
	}

	GameItem app(String url, int type) {
		GameItem item = new GameItem();
		item.title = "App";
		item.imageUrl = "https://ads.example/app.png";
		item.url = url;
		item.type = type;
		return item;
	}

	@Test
	public void confirmButtonsCallTheListeners() {
		app.initAppData(null);
		ExitDialogView view = show(101);
		// With null app data there is no "more" button.
		assertNull(Fixtures.find(view, "kg_btns_more"));
		Fixtures.find(view, "kg_btns_yes").performClick();
		Fixtures.find(view, "kg_btns_cancel").performClick();
		View dialog = Fixtures.find(view, "kg_dialog_bg");
		// The third child of the dialog background is the square close button, which also reports
		// "cancel", hence the two cancels expected below.
		Button closeSquare = (Button) ((ViewGroup) dialog).getChildAt(2);
		closeSquare.performClick();
		assertTrue(activity.isFinishing());

		// One app in the app data is enough for the "more" button to appear.
		app.initAppData("[{'title':'App'}]");
		Fixtures.find(show(101), "kg_btns_more").performClick();
		assertEquals("[exit, cancel, cancel, more]", calls.toString());
	}

	@Test
	public void recommendListShowsOneOrTwoApps() {
		float density = AdSize.getDensity();
		app.gameItems.clear();
		app.gameItems.add(app("com.game.one", 1));
		ExitDialogView one = show(102);
		// Heights are in dp scaled by density: 230 dp for one app, 320 dp for two, e.g. 345 px and
		// 480 px at density 1.5.
		assertEquals((int) (230 * density), Fixtures.find(one, "kg_dialog_bg").getLayoutParams().height);
		Fixtures.find(one, "kg_btns_free").performClick();
		// A type 1 item's url is a package name, opened as a market details link.
		assertEquals("market://details?id=com.game.one", shadowOf(app).getNextStartedActivity().getDataString());

		app.gameItems.add(app("https://ads.example/two", 0));
		View two = Fixtures.find(show(102), "kg_dialog_bg");
		assertEquals((int) (320 * density), two.getLayoutParams().height);
		// The second app has its own free button in child 1 of the background.
		assertNotNull(Fixtures.find(((ViewGroup) two).getChildAt(1), "kg_btns_free"));
	}

	@Test
	public void splashAdDialogShowsThePictureOrTheRewardOrWithNoAdTheConfirm() throws Exception {
		ExitDialogView none = show(103);
		// Without a picked splash ad, type 103 falls back to the confirm layout: a yes button and
		// no picture frame.
		assertNull(Fixtures.find(none, "kg_dialog_frame_"));
		assertNotNull(Fixtures.find(none, "kg_btns_yes"));

		Fixtures.pickable(app, 5);
		ExitDialogView picture = show(103);
		assertNotNull(Fixtures.find(picture, "kg_title_exit"));
		((ViewGroup) Fixtures.find(picture, "kg_dialog_frame_")).getChildAt(0).performClick();
		// Clicking the picture opens the ad's clickUrl.
		assertEquals("https://ads.example/shown", shadowOf(app).getNextStartedActivity().getDataString());

		// In landscape the dialog has a get button, which opens the same clickUrl.
		RuntimeEnvironment.setQualifiers("+land");
		Fixtures.find(show(103), "kg_btns_get").performClick();
		assertEquals("https://ads.example/shown", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
