package app.ads;

import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An ad pack served by the ad-server stand-in, and online parameters that point at it. */
class AdPack {
	static File folder;
	static AdServer server;

	/** JSON written with ' for " */
	static String json(String text) {
		return text.replace('\'', '"');
	}

	static byte[] png() throws Exception {
		return Files.readAllBytes(Paths.get("src/main/res/drawable/kg_more_icon.png"));
	}

	/**
	 * Serves ads.zip (two splash ads, a push and two more apps) and their pictures, and writes
	 * the online parameters with en_server version and the given "name", "json" pairs.
	 */
	static void serve(String version, String... params) throws Exception {
		folder = Files.createTempDirectory("adserver").toFile();
		server = new AdServer(folder);
		for (String name : new String[] {"s1.png", "s2.png", "a1.png", "a2.png"}) {
			Files.write(new File(folder, name).toPath(), png());
		}
		String[] files = {
			"config.json", "{'moreAppsUrl':'" + url("apps.more") + "','splash':["
				+ "{'configUrl':'splash1.json','weight':2},{'configUrl':'splash2.json','weight':1}],"
				+ "'push':[{'configUrl':'push1.json','weight':1}]}",
			"splash1.json", splash("s1", "com.game.puzzle", 5),
			"splash2.json", splash("s2", "com.game.cards", 5),
			"push1.json", "{'packageName':'com.game.push','url':'" + url("p1.png") + "','keywords':[]}",
			"apps.more", "[" + app("a1") + "," + app("a2") + "]"};
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "ads.zip")))) {
			for (int i = 0; i < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry(files[i]));
				zip.write(json(files[i + 1]).getBytes("UTF-8"));
			}
		}
		StringBuilder all = new StringBuilder("{\"en_server\": "
				+ quote("{'zip':'" + url("ads.zip") + "','version':'" + version + "'}"));
		for (int i = 0; i < params.length; i += 2) {
			all.append(", \"").append(params[i]).append("\": ").append(quote(params[i + 1]));
		}
		File file = new File(folder, "params.json");
		Files.write(file.toPath(), all.append("}").toString().getBytes("UTF-8"));
		System.setProperty("umeng.online.params", file.getPath());
	}

	static String splash(String id, String packageName, int duration) {
		return "{'id':'" + id + "','title':'Title " + id + "','packageName':'" + packageName
				+ "','imageUrl':'" + url(id + ".png") + "','clickUrl':'" + url(id) + "','type':2,'duration':"
				+ duration + ",'keywords':['puzzle'],'installerPackages':[]}";
	}

	static String app(String id) {
		return "{'title':'App " + id + "','description':'About " + id + "','imageUrl':'" + url(id + ".png")
				+ "','url':'" + url(id) + "','type':0}";
	}

	/** A JSON string holding the JSON text given with ' for " */
	static String quote(String text) {
		return "\"" + json(text).replace("\"", "\\\"") + "\"";
	}

	static String url(String name) {
		return server.url(name);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
