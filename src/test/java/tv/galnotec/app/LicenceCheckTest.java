/*
 * Checks the licence and encrypt-id checks against the stub vendor server. A refused licence shows
 * a dialog that Back cannot close, and a second check on the same day sends no request and shows
 * no new dialog. CheckEncryptId fails and reports the device with a non-empty encryptId. Slot 8
 * lives outside the temp folder, so setUp saves it and tearDown restores or deletes it.
 */
package tv.galnotec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.galnotec.app.UpgradeCheckTest.info;
import static tv.galnotec.app.UpgradeCheckTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.VendorServices;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServices web;
	private Activity activity;
	// the board library keeps the fetched password in slot 8, outside the temp folder
	private final File slots = new File(System.getenv("JNIMISC_DIR") != null ? System.getenv("JNIMISC_DIR") : "/tmp/jnimisc");
	private final File slot8 = new File(slots, "slot8");
	private boolean hadSlots;
	private byte[] oldSlot8;

	@Before
	public void setUp() throws Exception {
		// Whether the slot directory and slot 8 existed is recorded before the test can create
		// them, so tearDown can put things back as they were.
		hadSlots = slots.exists();
		oldSlot8 = slot8.exists() ? Files.readAllBytes(slot8.toPath()) : null;
		web = VendorServices.start(80, tmp.newFolder("www"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		// Restores the old slot 8, or deletes the new one and, if the test created the directory,
		// the directory as well.
		if (oldSlot8 != null)
			Files.write(slot8.toPath(), oldSlot8);
		else if (slot8.delete() && !hadSlots)
			slots.delete();
	}

	@Test
	public void refusedLicenceShowsALastingDialogAndIsCheckedOnceADay() throws Exception {
		// check runs in the background, so the test waits for the dialog instead of asserting at
		// once.
		CheckDeviceActivity.check(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);

		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("非常抱歉，此软件未被授权，请卸载！", info(d));
		d.onBackPressed();
		assertTrue(d.isShowing());

		// The second check must make no new request to the server and show no further dialog.
		CheckDeviceActivity.check(activity);
		// The sleep gives a background check time to post anything before the looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		synchronized (web) {
			assertEquals(1, web.deviceChecks.size());
		}
	}

	@Test
	public void encryptIdCheckFailsAndReportsTheDevice() {
		// The check returns false, and exactly one error report reaches the server with a
		// non-empty encryptId.
		assertFalse(CheckEncryptId.check(activity));
		synchronized (web) {
			assertEquals(1, web.deviceErrors.size());
			assertFalse(web.deviceErrors.get(0).get("encryptId").isEmpty());
		}
	}
}
