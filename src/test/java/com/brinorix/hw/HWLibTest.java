package com.brinorix.hw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.galnotec.security.ISecurity;
import tv.galnotec.security.Security4A20;
import tv.galnotec.security.Security4RK3066;

@RunWith(RobolectricTestRunner.class)
public class HWLibTest {
	/** The board stand-in keeps its slots here; the test puts back what was there. */
	private static final File SLOTS = new File(System.getenv("JNIMISC_DIR") == null
			|| System.getenv("JNIMISC_DIR").isEmpty() ? "/tmp/jnimisc" : System.getenv("JNIMISC_DIR"));
	private final Map<File, byte[]> before = new HashMap<File, byte[]>();
	private boolean slotsWereThere;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void keepSlots() throws Exception {
		slotsWereThere = SLOTS.exists();
		for (int i : new int[] { 0, 9, 10 }) {
			File f = new File(SLOTS, "slot" + i);
			before.put(f, f.exists() ? Files.readAllBytes(f.toPath()) : null);
		}
	}

	@After
	public void restoreSlots() throws Exception {
		for (Map.Entry<File, byte[]> e : before.entrySet())
			if (e.getValue() == null)
				e.getKey().delete();
			else
				Files.write(e.getKey().toPath(), e.getValue());
		if (!slotsWereThere)
			SLOTS.delete();
	}

	@Test
	public void serialAndCustomInfoOnlyInSlotsOneToNine() {
		assertTrue(HWLib.setSerialNo(context, "SN-0001,a20"));
		assertEquals("SN-0001,a20", HWLib.getSerialNo());

		assertTrue(HWLib.setCustomInfo(9, new byte[] { 9, 8 }));
		assertArrayEquals(new byte[] { 9, 8 }, HWLib.getCustomInfo(9));
		assertFalse(HWLib.setCustomInfo(0, new byte[] { 1 }));
		assertFalse(HWLib.setCustomInfo(10, new byte[] { 1 }));
		assertNull(HWLib.getCustomInfo(0));
		assertNull(HWLib.getCustomInfo(10));
		assertEquals("SN-0001,a20", HWLib.getSerialNo());
	}

	@Test
	public void securityTakesIdAndMachineTypeFromSerial() {
		ISecurity[] boards = { new Security4A20(), new Security4RK3066() };
		HWLib.setSerialNo(context, "AB-12,34,rk3066");
		for (ISecurity s : boards) {
			assertEquals("RK3066", s.getMachineType());
			assertEquals("AB-12,34", s.getEncryptId(null));
		}

		// no serial: both are empty
		HWLib.setSerialNo(context, null);
		assertNull(HWLib.getSerialNo());
		for (ISecurity s : boards) {
			assertEquals("", s.getMachineType());
			assertEquals("", s.getEncryptId(null));
		}
	}
}
