/*
 * Starts a local ad server over a fresh temporary folder, fills it with a zipped copy of the
 * example pack and the example pictures, and writes the online parameters there, with every
 * "{server}" placeholder replaced by the server's address. The one test waits until the
 * application has cached every picture. It then prints the chosen splash, notification and banner
 * parameters. It drives a SplashDialog and the three ExitDialogView types on a Robolectric
 * activity, clicking each view it finds by name and printing the intent each click started, so the
 * output shows where every button leads.
 */
package app.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;
import app.ads.AdListener;
import app.ads.AdState;
import app.ads.ExitDialogView;
import app.ads.Fixtures;
import app.ads.SplashDialog;

import com.kg.utils.GameApplication;
import com.kg.utils.ads.canvas.listener.OnExitListener;
import com.kg.utils.ads.canvas.listener.OnMoreListener;
import com.kg.utils.ads.canvas.listener.OnNoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the library once as a game would: the ad server serves the pack of example/pack and the
 * pictures of example/images, Android starts GameApplication, and the game shows the splash ad
 * and the exit prompts. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
	/**
	 * Source pictures; picturesCached compares each one with its cached copy, so this folder
	 * decides when the test may go on.
	 */
	static File images = new File("example/images");

	/** Serves the pack and writes the online parameters before the application starts. */
	@BeforeClass
	public static void serve() throws Exception {
		// Everything the server sends lives in this new folder, so no pack or picture from an
		// earlier run can be served.
		File folder = Files.createTempDirectory("adserver").toFile();
		String server = new AdServer(folder).url("");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "ads.zip")))) {
			for (File file : new File("example/pack").listFiles()) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				// example/pack must hold only plain files: each is read as UTF-8 text, gets its
				// placeholders filled in and is stored at the top of the zip under its own name.
				zip.write(read(file).replace("{server}", server).getBytes("UTF-8"));
			}
		}
		for (File picture : images.listFiles()) {
			Files.copy(picture.toPath(), new File(folder, picture.getName()).toPath());
		}
		File params = new File(folder, "params.json");
		Files.write(params.toPath(), read(new File("example/params.json")).replace("{server}", server).getBytes("UTF-8"));
		// The parameters reach the library through this system property; AdPackTest and
		// AdRulesTest clear the same property after use.
		System.setProperty("umeng.online.params", params.getPath());
		System.out.println("ad server: " + server);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void runAsAGame() throws Exception {
		GameApplication app = GameApplication.getInstance();
		System.out.println("waiting for the ad pack and its pictures ...");
		// Blocks until picturesCached holds; the prints below read the loaded ads, so they must
		// not run earlier.
		Fixtures.waitFor(this::picturesCached);
		System.out.println("currentSplash: " + app.currentSplash().title);
		System.out.println("currentNotification: " + app.currentNotification().packageName);
		System.out.println("getBannerParams: " + app.getBannerParams());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set to the test activity so code that reads the game's current activity finds this one.
		AdState.activity = activity;
		OnMoreListener more = () -> System.out.println("  more listener");
		System.out.println("SplashDialog type 1:");
		// Type "1" with no further listeners; the AdListener only prints which callback fires.
		SplashDialog splash = new SplashDialog(activity, "1", more, new AdListener() {
			public void onAdReceive() { System.out.println("  onAdReceive"); }
			public void onAdFailed(String message) { System.out.println("  onAdFailed"); }
			public void onAdClosed() { System.out.println("  onAdClosed"); }
		}, null, null);
		splash.show();
		// The first child of the dialog's content frame is the inflated layout that the named
		// views are looked up in.
		View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		click(activity, "picture", ((ViewGroup) Fixtures.find(content, "kg_dialog_frame_")).getChildAt(0));
		// Closing after the picture click lets the print below show whether the dialog is still
		// showing at the end.
		click(activity, "close", Fixtures.find(content, "kg_btn_x_"));
		System.out.println("  showing: " + splash.isShowing());

		OnExitListener exit = () -> System.out.println("  exit listener");
		OnNoListener cancel = () -> System.out.println("  cancel listener");
		// Each exit type becomes the activity's whole content in turn; a button missing from a
		// layout is skipped by click.
		for (int type : new int[] {101, 102, 103}) {
			System.out.println("ExitDialogView " + type + ":");
			ExitDialogView view = new ExitDialogView(activity, type, exit, cancel, more);
			activity.setContentView(view);
			for (String name : new String[] {"yes", "cancel", "more", "free"}) {
				click(activity, name, Fixtures.find(view, "kg_btns_" + name));
			}
			View frame = Fixtures.find(view, "kg_dialog_frame_");
			// Some layouts have no picture frame, so a null frame passes null and click does
			// nothing.
			click(activity, "picture", frame == null ? null : ((ViewGroup) frame).getChildAt(0));
			// Once an activity is finishing it stays so, so a true here also carries over to the
			// later types.
			System.out.println("  activity finishing: " + activity.isFinishing());
		}
	}

	boolean picturesCached() {
		for (File picture : images.listFiles()) {
			// Same cache name that AdManager.getSplashAd builds: "img-" plus the hash of the bare
			// file name. A missing file has length 0, so it counts as cached only when the source
			// picture is also empty.
			File cached = new File(GameApplication.BITMAPCACHE, "img-" + picture.getName().hashCode());
			if (cached.length() != picture.length()) return false;
		}
		return true;
	}

	/** Clicks the view when the layout has it, and prints the intent that the click started. */
	static void click(Activity activity, String name, View view) {
		// A layout without this view is not an error; the name is simply not printed.
		if (view == null) return;
		System.out.println(" click " + name);
		view.performClick();
		// Takes the next intent recorded for the application, so each intent is printed once; null
		// means the click opened nothing.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		if (intent != null) System.out.println("  started " + intent.getAction() + " " + intent.getDataString());
	}
}
