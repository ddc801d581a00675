package com.yf.tvserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnServiceTest {

	@Test
	public void holdsScreenWakeLockWhileRunning() {
		ServiceController<ScreenOnService> service = Robolectric.buildService(ScreenOnService.class).create();

		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		int level = ReflectionHelpers.getField(lock, "mFlags");
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, level & PowerManager.WAKE_LOCK_LEVEL_MASK);

		service.destroy();
		assertFalse(lock.isHeld());
	}
}
