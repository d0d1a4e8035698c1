/*
 * Checks how the application loads the ad pack named by the online parameters: download,
 * extraction, parsing, the stored version and file names, the cached splash picture, reloads from
 * local files, removal of old files and retry after a failed download. The pack is served once for
 * the class. Each test restarts the application with onCreate after changing files or parameters,
 * then waits until the pack is parsed.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.kg.utils.GameApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online version changes at start, so the ad pack of the ad server is loaded. */
@RunWith(RobolectricTestRunner.class)
public class AdPackTest {
	GameApplication app = GameApplication.getInstance();

	@BeforeClass
	public static void serve() throws Exception {
		// The first test expects version "2" to be stored after start, which this call sets up.
		Fixtures.serve("2");
	}

	@AfterClass
	public static void clearParams() {
		// Cleared so the parameters written here do not reach later test classes.
		System.clearProperty("umeng.online.params");
	}

	/** Waits for the pack to be parsed: push is filled last. */
	void waitForPack() throws Exception {
		Fixtures.waitFor(() -> !app.push.isEmpty());
	}

	@Test
	public void versionChangeDownloadsUnzipsAndParsesThePack() throws Exception {
		waitForPack();
		assertEquals("Title s1", app.getSplash("com.game.puzzle").title);
		assertEquals("Title s2", app.getSplash("com.game.cards").title);
		assertEquals("com.game.push", app.push.get(0).packageName);
		assertEquals("App a2", app.gameItems.get(1).title);
		assertTrue(app.getAppData().contains("About a1"));
		// File names are stored in zip order, and the downloaded zipdata.zip must be gone once it
		// is extracted.
		assertEquals("2", app.getConfiguration().getVersion());
		assertEquals("config.json,splash1.json,splash2.json,push1.json,apps.more", app.getConfiguration().getFileNames());
		assertFalse(app.getFileStreamPath("zipdata.zip").exists());
	}

	@Test
	public void splashPictureIsCachedWhereSplashDialogLooks() throws Exception {
		waitForPack();
		// Same cache name that AdManager.getSplashAd computes for s1.png.
		Fixtures.waitFor(() -> new File(GameApplication.BITMAPCACHE, "img-" + "s1.png".hashCode()).exists());
	}

	@Test
	public void secondStartLoadsTheLocalFilesAndReloadsWhenOneIsMissing() throws Exception {
		waitForPack();
		File splash1 = app.getFileStreamPath("splash1.json");
		// Edits a local file without changing the version, so the next start must use the local
		// copy and show "Local".
		Files.write(splash1.toPath(), Fixtures.json(Fixtures.splash("s1", "com.game.puzzle").replace("Title s1", "Local")).getBytes("UTF-8"));
		app.onCreate();
		waitForPack();
		assertEquals("Local", app.getSplash("com.game.puzzle").title);

		// With a listed file missing, the local set is incomplete, so the pack is fetched again
		// and the original title and file come back.
		app.getFileStreamPath("splash2.json").delete();
		app.onCreate();
		waitForPack();
		assertEquals("Title s1", app.getSplash("com.game.puzzle").title);
		assertTrue(app.getFileStreamPath("splash2.json").exists());
	}

	@Test
	public void versionChangeDeletesTheFilesOfTheOldPack() throws Exception {
		waitForPack();
		File old = app.getFileStreamPath("old.json");
		Files.write(old.toPath(), new byte[] {1});
		// Lists an extra file as part of the old pack; raising the version to 3 must delete it.
		app.getConfiguration().setFileNames(app.getConfiguration().getFileNames() + ",old.json");
		Fixtures.params("en_server", "{'zip':'" + Fixtures.url("ads.zip") + "','version':'3'}");
		app.onCreate();
		waitForPack();
		assertFalse(old.exists());
		assertEquals("3", app.getConfiguration().getVersion());
	}

	@Test
	public void aFailedDownloadIsTriedAgainAndNoOnlineVersionStillSignalsTheGame() throws Exception {
		waitForPack();
		String loaded = app.getConfiguration().getVersion();
		// gone.zip cannot be fetched, so the stored version must stay as it was.
		Fixtures.params("en_server", "{'zip':'" + Fixtures.url("gone.zip") + "','version':'9'}");
		app.onCreate();
		assertEquals(loaded, app.getConfiguration().getVersion());

		AdState.handler = new Handler(Looper.getMainLooper());
		// With op_ctrl set to an empty object, the game's handler must still get message 121; the
		// handler is cleared afterwards so later starts do not post to it.
		Fixtures.params("op_ctrl", "{}");
		app.onCreate();
		assertTrue(AdState.handler.hasMessages(121));
		AdState.handler = null;

		// Version 9, which failed before, loads once the zip exists, so a failed version is not
		// treated as done.
		Fixtures.params("en_server", "{'zip':'" + Fixtures.url("ads.zip") + "','version':'9'}");
		app.onCreate();
		Fixtures.waitFor(() -> "9".equals(app.getConfiguration().getVersion()));
	}
}
