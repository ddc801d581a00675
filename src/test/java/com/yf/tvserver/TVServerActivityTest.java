package com.yf.tvserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVServerActivityTest {

	@Test
	public void startShowsVersionAndStartsServer() {
		TVServerActivity activity = Robolectric.buildActivity(TVServerActivity.class).setup().get();

		String version = ((TextView) activity.findViewById(R.id.version)).getText().toString();
		assertTrue(version, version.contains("版本名：1.0"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.yf.tvserver.Server", started.getComponent().getClassName());
	}
}
