/*
 * Tests the application's rules directly, by filling its item lists or by writing pack files into
 * the files dir. It covers which splash and push ads are picked, how splash items are ranked by
 * tags, and which installed apps, installers and countries filter entries out. It also covers how
 * banner and game ad parameters are chosen and how file names, zip entries and online parameters
 * are handled. Helpers install fake packages, add entries to the parallel item and ad lists, and
 * parse a local config.json the way a start does.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.kg.utils.GameApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GetInstallerPackageNameMode;

/** The rules that the ad jobs rest on: picks, sorting, filters, names and parameters. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	GameApplication app = GameApplication.getInstance();
	Locale locale = Locale.getDefault();

	@After
	public void restore() {
		// The default locale is process-wide, so it is put back after each test.
		Locale.setDefault(locale);
		System.clearProperty("umeng.online.params");
	}

	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registers the package with Robolectric's package manager so that installed checks see
		// it.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	void splash(String packageName, int weight, String... keywords) {
		AdItem item = new AdItem();
		item.packageName = packageName;
		item.weight = weight;
		item.keywords = keywords;
		SplashAd ad = new SplashAd();
		ad.packageName = packageName;
		ad.keywords = keywords;
		// Item and ad go to the same index of parallel lists, so splashItems.get(i) and
		// splash.get(i) describe one ad.
		app.splashItems.add(item);
		app.splash.add(ad);
	}

	void push(String packageName, int weight) {
		AdItem item = new AdItem();
		item.packageName = packageName;
		item.weight = weight;
		PushItem ad = new PushItem();
		ad.packageName = packageName;
		app.pushItems.add(item);
		app.push.add(ad);
	}

	/** Writes "name", "json" pairs into the files dir and parses config.json as a local start does. */
	void parse(String... files) throws Exception {
		for (int i = 0; i < files.length; i += 2) {
			Files.write(app.getFileStreamPath(files[i]).toPath(), Fixtures.json(files[i + 1]).getBytes("UTF-8"));
		}
		// Reset so that tags from an earlier test do not rank this parse, and so that the wait
		// below sees a fresh true.
		AdConfig.tags = null;
		AdConfig.splashReady = false;
		app.parseZipDir("config.json", false);
		Fixtures.waitFor(() -> AdConfig.splashReady);
	}

	@Test
	public void currentSplashSkipsInstalledAppsAndNotificationSkipsExcludedOnesUntilNoneIsLeft() {
		// Nothing has been added yet, so there is no splash.
		assertFalse(app.haveSplash());
		install("com.game.installed");
		splash("com.game.installed", 1);
		splash("com.game.new", 1, "puzzle");
		assertTrue(app.haveSplash());
		// The installed app is passed over, and the size check after shows it is also removed from
		// the list.
		assertEquals("com.game.new", app.currentSplash().packageName);
		assertEquals(1, app.splash.size());
		assertEquals("com.game.new", app.getSplash("com.game.new").packageName);
		assertNull(app.getSplash("com.game.other"));

		push("com.game.one", 1);
		push("com.game.two", 1);
		// com.game.one is excluded, leaving com.game.two.
		assertEquals("com.game.two", app.currentNotification(Arrays.asList("com.game.one")).packageName);

		install("com.game.new");
		// Once every candidate is installed or excluded, both picks give null.
		assertNull(app.currentSplash());
		assertNull(app.currentNotification(Arrays.asList("com.game.one", "com.game.two")));
	}

	@Test
	public void bannerAndGameAdParamsFollowTheSettingAndRegion() throws Exception {
		Fixtures.params("banner_ctrl", "{'k':'banner'}", "cn_b_ctrl", "{'k':'cn'}",
				"ngs_ctrl", "{'k':'banner'}", "cn_ngs_ctrl", "{'k':'cn'}");
		// setting, China, installed by Google Play, the params chosen
		String[][] rows = {{"0", "cn", "gp", "banner"}, {"2", "cn", "gp", "cn"}, {"2", "", "", "banner"},
				{"1", "cn", "gp", "banner"}, {"1", "cn", "", "cn"}, {"1", "", "", "banner"}};
		// Setting "0" always gives the plain params; "2" gives the China ones only in China with
		// Google Play as installer; "1" gives them only in China without Google Play. Example: the
		// row {"1", "cn", "", "cn"}.
		for (String[] row : rows) {
			Locale.setDefault(row[1].isEmpty() ? Locale.US : Locale.CHINA);
			app.getPackageManager().setInstallerPackageName(app.getPackageName(),
					row[2].isEmpty() ? null : "com.android.vending");
			AdConfig.bannerSetting = row[0];
			// The other setting is zeroed so that each assertion checks one kind of parameter,
			// banner first and then game ads.
			AdConfig.gameAdSetting = "0";
			assertEquals(Arrays.toString(row), row[3], app.getBannerParams().get("k"));
			AdConfig.bannerSetting = "0";
			AdConfig.gameAdSetting = row[0];
			assertEquals(Arrays.toString(row), row[3], app.getGameAdParams().get("k"));
		}
	}

	@Test
	public void weightedPicksFavourTheHeavierItem() {
		splash("com.game.light", 1, "x");
		splash("com.game.heavy", 9, "x");
		push("com.game.light", 1);
		push("com.game.heavy", 9);
		int splashHeavy = 0, pushHeavy = 0;
		// Weights 1 and 9 give the heavy item about 900 of 1000 picks; the bounds 700 and 950
		// leave room for chance.
		for (int i = 0; i < 1000; i++) {
			if (app.currentSplash().packageName.equals("com.game.heavy")) splashHeavy++;
			if (app.currentNotification().packageName.equals("com.game.heavy")) pushHeavy++;
		}
		assertTrue("splash " + splashHeavy, splashHeavy > 700 && splashHeavy < 950);
		assertTrue("push " + pushHeavy, pushHeavy > 700 && pushHeavy < 950);
	}

	@Test
	public void sortSplashRanksByTagHitsAndMultipliesWeightPerTag() {
		AdConfig.tags = new String[] {"puzzle", "jewels"};
		splash("com.game.cards", 3, "cards");
		// Keywords match tags after trimming and regardless of case, so " Puzzle " and "JEWELS"
		// both hit.
		splash("com.game.jewels", 2, " Puzzle ", "JEWELS");
		app.sortSplash();
		AdItem first = app.splashItems.get(0);
		assertEquals("com.game.jewels", first.packageName);
		assertEquals("com.game.jewels", app.splash.get(0).packageName);
		// Two hits give score 2: weight 2 becomes 6 and then 18, and lastWeight keeps 6, the
		// weight before the last multiply by 3. The cards item matches no tag and keeps weight 3.
		assertEquals(2, first.score);
		assertEquals(18, first.weight);
		assertEquals(6, first.lastWeight);
		assertEquals(3, app.splashItems.get(1).weight);
	}

	@Test
	@GetInstallerPackageNameMode(GetInstallerPackageNameMode.Mode.REALISTIC)
	public void filterInstallPackagesDropsInstalledAppsAndInstalledInstallers() throws Exception {
		// The REALISTIC installer mode set on this test matters for c.json, whose only installer
		// is not installed.
		install("com.game.installed");
		install("com.store.installed");
		app.getPackageManager().setInstallerPackageName("com.store.installed", "com.android.vending");
		parse("config.json", "{'splash':[{'configUrl':'a.json','weight':1},{'configUrl':'b.json','weight':1},"
				+ "{'configUrl':'c.json','weight':1}]}",
				"a.json", "{'packageName':'com.game.installed'}",
				"b.json", "{'packageName':'com.game.b','installerPackages':['','com.store.installed']}",
				"c.json", "{'packageName':'com.game.c','installerPackages':['com.store.missing']}");
		// a.json's app is installed and b.json names an installed installer, so only c.json's ad
		// remains; the empty installer name in b.json does not stop parsing.
		assertEquals(1, app.splash.size());
		assertEquals("com.game.c", app.splash.get(0).packageName);
		assertEquals("com.game.c", app.splashItems.get(0).packageName);
	}

	@Test
	public void countryFiltersOfSplashAndPush() throws Exception {
		Locale.setDefault(Locale.US);
		// With the locale en_US, a lists en_US and stays, b lists only fr_FR and goes, c excludes
		// "EN_us" and goes, so country codes compare regardless of case, and d excludes another
		// country and stays.
		parse("config.json", "{'splash':[{'configUrl':'a.json','weight':1,'countries':'de_DE,en_US'},"
				+ "{'configUrl':'b.json','weight':1,'countries':'fr_FR'},"
				+ "{'configUrl':'c.json','weight':1,'excludeCountries':'EN_us'},"
				+ "{'configUrl':'d.json','weight':1,'excludeCountries':'de_DE'}],"
				+ "'push':[{'configUrl':'b.json','weight':1,'countries':'fr_FR'},"
				+ "{'configUrl':'c.json','weight':1,'excludeCountries':'en_US'},"
				+ "{'configUrl':'a.json','weight':1,'countries':'en_US'}]}",
				"a.json", "{'packageName':'com.game.a','keywords':[]}",
				"b.json", "{'packageName':'com.game.b','keywords':[]}",
				"c.json", "{'packageName':'com.game.c','keywords':[]}",
				"d.json", "{'packageName':'com.game.d','keywords':[]}");
		assertEquals("com.game.a", app.splash.get(0).packageName);
		assertEquals("com.game.d", app.splash.get(1).packageName);
		assertEquals(2, app.splashItems.size());
		// All three push configs load, but the pick still applies the country rules and can only
		// return com.game.a.
		Fixtures.waitFor(() -> app.push.size() == 3);
		assertEquals("com.game.a", app.currentNotification().packageName);
	}

	@Test
	public void aMissingConfigDropsItsEntryFromBothLists() throws Exception {
		// gone.json does not exist, so its entry leaves both the splash and the push lists, and
		// only a.json's entry stays in each.
		parse("config.json", "{'splash':[{'configUrl':'gone.json','weight':1},{'configUrl':'a.json','weight':1}],"
				+ "'push':[{'configUrl':'gone.json','weight':1},{'configUrl':'a.json','weight':1}]}",
				"a.json", "{'packageName':'com.game.a','keywords':[]}");
		assertEquals(1, app.splashItems.size());
		Fixtures.waitFor(() -> app.push.size() == 1);
		assertEquals(1, app.pushItems.size());
	}

	@Test
	public void namesOutsideTheFilesDirAreRefused() throws Exception {
		// Empty and missing names read as empty text, while a name leaving the files dir throws.
		assertEquals("", app.getJsonString(""));
		assertEquals("", app.getJsonString("missing.json"));
		assertThrows(IllegalArgumentException.class, () -> app.getJsonString("../outside.json"));

		File outside = new File(app.getFilesDir().getParentFile(), "outside.json");
		Files.write(outside.toPath(), new byte[] {1});
		// Stored names may point outside the files dir; initLocalFiles must leave such a file in
		// place, and a name that does not exist must not stop it.
		app.getConfiguration().setFileNames("../outside.json,gone.json");
		app.initLocalFiles();
		assertTrue(outside.exists());
	}

	@Test
	public void unzipExtractsIntoTheFolderAndNamesTheFiles() throws Exception {
		File zip = File.createTempFile("pack", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A plain file, a directory, a nested file and an entry pointing above the folder, to
			// check which ones unzip writes and names.
			for (String name : new String[] {"config.json", "img/", "img/a.png", "../evil.json"}) {
				out.putNextEntry(new ZipEntry(name));
			}
		}
		File dir = Files.createTempDirectory("unzip").toFile();
		assertEquals("config.json,img/a.png", AdUtils.unzip(zip, dir));
		assertTrue(new File(dir, "img/a.png").exists());
		assertFalse(new File(dir.getParentFile(), "evil.json").exists());
	}

	@Test
	public void loadParamsIsEmptyForAMissingOrUnreadableParameter() throws Exception {
		// "bad" is not JSON and "missing" is never set, and both must give an empty map.
		Fixtures.params("good", "{'a':'1'}", "bad", "not json");
		assertEquals("1", AdUtils.loadParams(app, "good").get("a"));
		assertTrue(AdUtils.loadParams(app, "bad").isEmpty());
		assertTrue(AdUtils.loadParams(app, "missing").isEmpty());
	}
}
