package com.yf.tvserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootCompletedStartsServerAndScreenOn() {
		Application app = RuntimeEnvironment.getApplication();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Server.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ScreenOnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
