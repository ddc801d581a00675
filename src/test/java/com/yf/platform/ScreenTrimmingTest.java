package com.yf.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.DisplayManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.yf.platform.screen.YFScreen;

import tv.galnotec.DeviceUtils;
import tv.galnotec.DialogsTest;
import tv.galnotec.R;

@RunWith(RobolectricTestRunner.class)
public class ScreenTrimmingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final DisplayManager display = new DisplayManager();
	private File stored;

	@Before
	public void setUp() {
		// An A10S box (type 1), which keeps the setting in its secure storage.
		ReflectionHelpers.setStaticField(DeviceUtils.class, "CURRENT_DEVICE", 1);
		System.setProperty("securefile.dir", tmp.getRoot().getPath());
		stored = new File(tmp.getRoot(), "display.area_radio");
		display.setDisplayAreaPercent(0, 98);
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(DeviceUtils.class, "CURRENT_DEVICE", -1);
		System.clearProperty("securefile.dir");
		display.setDisplayAreaPercent(0, 100);
	}

	private ScreenTrimmingDialog open() {
		ScreenTrimmingDialog dialog = new ScreenTrimmingDialog(activity);
		dialog.show();
		return dialog;
	}

	@Test
	public void seekBarTrimsTheScreenAndOkStoresIt() throws Exception {
		ScreenTrimmingDialog dialog = open();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar1);
		assertEquals(10, bar.getMax());
		assertEquals(8, bar.getProgress());

		bar.setProgress(3);
		assertEquals(93, display.getDisplayAreaPercent(0));
		assertFalse(stored.exists());
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("93", new String(Files.readAllBytes(stored.toPath())));
	}

	@Test
	public void defaultGives95AndBackRestoresTheOldValue() throws Exception {
		ScreenTrimmingDialog dialog = open();
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(95, display.getDisplayAreaPercent(0));
		assertEquals("95", new String(Files.readAllBytes(stored.toPath())));

		dialog = open();
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(0);
		assertEquals(90, display.getDisplayAreaPercent(0));
		DialogsTest.press(dialog, KeyEvent.KEYCODE_BACK);
		assertFalse(dialog.isShowing());
		assertEquals(95, display.getDisplayAreaPercent(0));
		assertEquals("95", new String(Files.readAllBytes(stored.toPath())));
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-mdpi")
	public void obtainScreenGivesTheDisplaySize() {
		YFScreen screen = YFPlatform.obtainScreen(activity);
		assertEquals(1280, screen.getWidth());
		assertEquals(720, screen.getHeight());
	}
}
