/*
 * Checks that getDeviceCode registers the device with the stub vendor server exactly once and then
 * answers from stored preferences. The code equals the registered id with its dashes removed, and
 * a fresh server that has registered nobody still yields the same code without receiving a new
 * registration.
 */
package tv.galnotec;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VendorServices;

@RunWith(RobolectricTestRunner.class)
public class DeviceCodeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServices web;

	@After
	public void tearDown() {
		// Stops whichever server is current, including the second one started partway through the
		// test.
		web.stop();
	}

	@Test
	public void registersOnceThenAnswersFromPreferences() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File www = tmp.newFolder("www");
		web = VendorServices.start(80, www);
		String code = DeviceUtils.getDeviceCode(app);
		// The stub's maps are read while holding its monitor, as in every test that inspects
		// VendorServices.
		synchronized (web) {
			assertEquals(1, web.deviceIds.size());
			assertEquals(web.deviceIds.values().iterator().next().replace("-", ""), code);
		}

		web.stop();
		web = VendorServices.start(80, www); // one that has registered nobody
		assertEquals(code, DeviceUtils.getDeviceCode(app));
		synchronized (web) {
			assertTrue(web.deviceIds.isEmpty());
		}
	}
}
