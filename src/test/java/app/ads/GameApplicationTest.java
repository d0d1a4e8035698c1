package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kg.utils.GameApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Android starts the manifest's GameApplication, and the online parameters reach it. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

	@BeforeClass
	public static void writeParams() throws Exception {
		File file = File.createTempFile("params", ".json");
		Files.write(file.toPath(), ("{\"en_server\": \"{\\\"version\\\":\\\"1\\\"}\","
				+ " \"ad_ctrl\": \"{\\\"tag\\\":\\\"puzzle,cards\\\",\\\"ad_delay\\\":\\\"3\\\"}\","
				+ " \"op_ctrl\": \"{\\\"exit\\\":\\\"101\\\"}\", \"debug\": \"{\\\"debug\\\":\\\"ON\\\"}\"}").getBytes("UTF-8"));
		System.setProperty("umeng.online.params", file.getPath());
	}

	@AfterClass
	public static void clearParams() {
		System.clearProperty("umeng.online.params");
	}

	@Test
	public void startReadsOnlineParameters() {
		assertSame(RuntimeEnvironment.getApplication(), GameApplication.getInstance());
		assertArrayEquals(new String[] {"puzzle", "cards"}, AdConfig.tags);
		assertEquals(3000, AdConfig.adDelayMillis);
		assertEquals("101", AdConfig.exitAd);
		assertTrue(ShadowLog.getLogsForTag("base").stream().anyMatch(l -> l.msg.equals("is update?=true")));
	}
}
