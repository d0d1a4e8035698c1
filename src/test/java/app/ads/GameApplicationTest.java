package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kg.utils.GameApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Android starts the manifest's GameApplication, and the online parameters reach AdConfig. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

	/**
	 * This runs once before Robolectric starts the application for each test, so the file already
	 * exists at startup.
	 */
	@BeforeClass
	public static void writeParams() throws Exception {
		Fixtures.params("en_server", "{'version':'1'}",
				"ad_ctrl", "{'tag':'puzzle,cards','ad_delay':'3'}",
				"op_ctrl", "{'exit':'101'}",
				"debug", "{'debug':'ON'}",
				"cn_ad_ids", "{'admob':'cn-admob','fb':'cn-fb'}",
				"ad_ids", "{'admob':'admob','fb_n':'native','fbns':',second'}",
				"cn_b_ctrl", "{'set':'2'}",
				"family_ctrl", "{'launch_country':'de','exe':'1','country':'en'}");
	}

	@AfterClass
	public static void clearParams() {
		// Other test classes in the same JVM then start without these parameters.
		System.clearProperty("umeng.online.params");
	}

	@Test
	public void startReadsOnlineParameters() {
		assertSame(RuntimeEnvironment.getApplication(), GameApplication.getInstance());
		// tag is split at commas.
		assertArrayEquals(new String[] {"puzzle", "cards"}, AdConfig.tags);
		// ad_delay is given in seconds: '3' becomes 3000 ms.
		assertEquals(3000, AdConfig.adDelayMillis);
		assertEquals("101", AdConfig.exitAd);
		// The log is matched on its exact text under the tag "base".
		assertTrue(ShadowLog.getLogsForTag("base").stream().anyMatch(l -> l.msg.equals("is update?=true")));
		// ad_ids wins over cn_ad_ids where it has a value; an empty fbns slot falls back to fb_n
		assertEquals("admob", AdConfig.admobBanner);
		assertEquals("cn-fb", AdConfig.fbBanner);
		assertEquals("native", AdConfig.fbNativeFirst);
		assertEquals("second", AdConfig.fbNativeSecond);
		assertEquals("2", AdConfig.bannerSetting);
		// the language "en" is not in launch_country, and is in country
		assertTrue(AdConfig.familyLaunchHidden);
		assertTrue(AdConfig.familyCountryHidden);
	}
}
