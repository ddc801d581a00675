/*
 * Checks that getPlayInfo, when no plugin can be loaded and the oss.dir storage is an empty temp
 * folder, throws TVBoxException with the load-failure message instead of returning null.
 */
package tv.galnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtractRealUrlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// oss.dir is a JVM-wide system property, so it is cleared after each test to keep it from
		// leaking into later tests.
		System.clearProperty("oss.dir");
	}

	/** No plugin jar, and the storage has none to fetch: the caller is told, not handed null. */
	@Test
	public void withoutPluginFails() throws Exception {
		System.setProperty("oss.dir", tmp.newFolder("oss").getPath());
		try {
			new ExtractRealUrl().getPlayInfo("http://video.example/play.json", "hd");
			fail("no TVBoxException");
		} catch (TVBoxException e) {
			assertEquals("加载插件失败！", e.getMessage());
		}
	}
}
