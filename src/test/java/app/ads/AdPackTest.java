package app.ads;

import static org.junit.Assert.assertNotNull;

import com.kg.utils.GameApplication;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online version changes at start, so the ad pack of the ad server is loaded. */
@RunWith(RobolectricTestRunner.class)
public class AdPackTest {

	@BeforeClass
	public static void serve() throws Exception {
		AdPack.serve("2");
	}

	@AfterClass
	public static void clearParams() {
		System.clearProperty("umeng.online.params");
	}

	@Test
	public void versionChangeDownloadsUnzipsAndParsesThePack() throws Exception {
		GameApplication app = GameApplication.getInstance();
		// push is filled last
		AdPack.waitFor(() -> !app.push.isEmpty());
		assertNotNull(app.getSplash("com.game.puzzle"));
	}

	@Test
	public void splashPictureIsCachedWhereSplashDialogLooks() throws Exception {
		AdPack.waitFor(() -> new File(GameApplication.BITMAPCACHE, "img-" + "s1.png".hashCode()).exists());
	}
}
