/*
 * Builds the shared test data: JSON written with ' for ", the parameter file that the system
 * property umeng.online.params names, and a zipped ad pack with its pictures served over local
 * HTTP. It also puts one ready splash ad in the application and searches views by drawable name.
 * serve must run before url, splash or app, since they read the static server it sets. params and
 * serve each repoint the property, so the last call wins. waitFor polls a condition for results
 * that arrive later.
 */
package app.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.AdServer;

import com.kg.utils.GameApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.shadows.ShadowDrawable;

/** The ad pack served by the ad-server stand-in, the online parameters, and view lookups. */
public class Fixtures {
	/**
	 * Set by serve and read by url; null until serve has run.
	 */
	static File folder;
	static AdServer server;

	/** JSON written with ' for " */
	static String json(String text) {
		// E.g. "{'a':'b'}" becomes {"a":"b"}; an apostrophe inside a value turns into a quote as
		// well.
		return text.replace('\'', '"');
	}

	/** A JSON string holding the JSON text given with ' for " */
	static String quote(String text) {
		// E.g. "{'v':'1'}" becomes "{\"v\":\"1\"}", a JSON string whose content is JSON;
		// backslashes in the text are not escaped.
		return "\"" + json(text).replace("\"", "\\\"") + "\"";
	}

	static byte[] png() throws Exception {
		// A relative path, so tests must run with the project folder as working directory.
		return Files.readAllBytes(Paths.get("src/main/res/drawable/kg_more_icon.png"));
	}

	/** Writes the online parameters from "name", "json" pairs, as Umeng would hand them. */
	static void params(String... pairs) throws Exception {
		StringBuilder all = new StringBuilder();
		// pairs alternate name and value: an odd count throws at pairs[i + 1], and no pairs leaves
		// just "}". For ("a", "{'v':'1'}") the file holds {"a": "{\"v\":\"1\"}"}.
		for (int i = 0; i < pairs.length; i += 2) {
			all.append(i == 0 ? "{" : ", ").append('"').append(pairs[i]).append("\": ").append(quote(pairs[i + 1]));
		}
		File file = File.createTempFile("params", ".json");
		Files.write(file.toPath(), all.append("}").toString().getBytes("UTF-8"));
		// Each call writes a fresh temp file and repoints the property, replacing earlier
		// parameters.
		System.setProperty("umeng.online.params", file.getPath());
	}

	/**
	 * Serves ads.zip (two splash ads, a push and two more apps) and their pictures, and writes
	 * the online parameters with en_server at the given version.
	 */
	static void serve(String version) throws Exception {
		folder = Files.createTempDirectory("adserver").toFile();
		// The server must exist before the url calls below, which read its port.
		server = new AdServer(folder);
		for (String name : new String[] {"s1.png", "s2.png", "a1.png", "a2.png"}) {
			Files.write(new File(folder, name).toPath(), png());
		}
		// Name and content pairs. Splash1 weighs 2 and splash2 weighs 1, and every URL points at
		// this server.
		String[] files = {
			"config.json", "{'moreAppsUrl':'" + url("apps.more") + "','splash':["
				+ "{'configUrl':'splash1.json','weight':2},{'configUrl':'splash2.json','weight':1}],"
				+ "'push':[{'configUrl':'push1.json','weight':1}]}",
			"splash1.json", splash("s1", "com.game.puzzle"),
			"splash2.json", splash("s2", "com.game.cards"),
			"push1.json", "{'packageName':'com.game.push','url':'" + url("p1.png") + "','keywords':[]}",
			"apps.more", "[" + app("a1") + "," + app("a2") + "]"};
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "ads.zip")))) {
			for (int i = 0; i < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry(files[i]));
				// Contents pass through json, so the archive holds real JSON.
				zip.write(json(files[i + 1]).getBytes("UTF-8"));
			}
		}
		params("en_server", "{'zip':'" + url("ads.zip") + "','version':'" + version + "'}");
	}

	static String splash(String id, String packageName) {
		return "{'id':'" + id + "','title':'Title " + id + "','packageName':'" + packageName
				+ "','imageUrl':'" + url(id + ".png") + "','clickUrl':'" + url(id)
				+ "','type':2,'duration':5,'keywords':['puzzle'],'installerPackages':[]}";
	}

	static String app(String id) {
		return "{'title':'App " + id + "','description':'About " + id + "','imageUrl':'" + url(id + ".png")
				+ "','url':'" + url(id) + "','type':0}";
	}

	static String url(String name) {
		return server.url(name);
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 polls 50 ms apart, about 10 s, then one last check decides the assertion.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Makes the application's splash list hold one ad whose picture is cached. */
	static SplashAd pickable(MainApplication app, int duration) throws Exception {
		SplashAd ad = new SplashAd();
		ad.packageName = "com.game.shown";
		ad.title = "Shown";
		ad.imageUrl = "https://ads.example/shown.png";
		ad.clickUrl = "https://ads.example/shown";
		ad.duration = duration;
		ad.keywords = new String[0];
		AdItem item = new AdItem();
		item.packageName = ad.packageName;
		item.weight = 1;
		// Both lists are cleared, so this ad and its item, which share packageName, are the only
		// choice.
		app.splashItems.clear();
		app.splashItems.add(item);
		app.splash.clear();
		app.splash.add(ad);
		// The cache file is named "img-" plus the hash of "shown.png", the last segment of
		// imageUrl.
		Files.write(new File(GameApplication.BITMAPCACHE, "img-" + "shown.png".hashCode()).toPath(), png());
		// Clears any expiry date an earlier call set.
		AdConfig.expireDate = null;
		return ad;
	}

	/** The first view whose image or background is a drawable whose name starts so. */
	public static View find(View view, String drawable) {
		int id = 0;
		// An ImageView's own drawable is checked first, then the background; ids of 0 or less are
		// passed over.
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			id = ((ShadowDrawable) shadowOf(((ImageView) view).getDrawable())).getCreatedFromResId();
		}
		if (id <= 0 && view.getBackground() != null) {
			id = ((ShadowDrawable) shadowOf(view.getBackground())).getCreatedFromResId();
		}
		// Matches by prefix, so "kg_dialog_frame_" finds any drawable whose name goes on after it.
		if (id > 0 && view.getResources().getResourceEntryName(id).startsWith(drawable)) return view;
		// Depth-first with children in order, so the first match in that order wins; null when
		// nothing matches.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), drawable);
				if (found != null) return found;
			}
		}
		return null;
	}
}
