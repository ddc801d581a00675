package com.yf.tvserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TVServerActivityTest {

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** Clicks the About dialog's button with this text. */
	private static void click(Dialog dialog, String label) {
		ViewGroup bar = (ViewGroup) dialog.findViewById(tv.galnotec.R.id.dailog_buttonbar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (text(bar.getChildAt(i)).equals(label)) {
				bar.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	@Test
	public void startShowsVersionAndStartsServer() {
		TVServerActivity activity = Robolectric.buildActivity(TVServerActivity.class).setup().get();

		String version = text(activity.findViewById(R.id.version));
		assertTrue(version, version.contains("版本名：1.0") && version.contains("版本号：1"));
		String network = text(activity.findViewById(R.id.network));
		String ip = activity.getString(R.string.local_ip);
		assertTrue(network, network.equals("注意：没有连接到网络")
				|| network.startsWith(ip) && network.substring(ip.length()).matches("[\\w.:%-]+"));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals("com.yf.tvserver.Server", app.getNextStartedService().getComponent().getClassName());
		assertEquals("com.yf.tvserver.ScreenOnService", app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void restartButtonStopsAndStartsServer() {
		TVServerActivity activity = Robolectric.buildActivity(TVServerActivity.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();

		activity.findViewById(R.id.restart_server).performClick();

		assertEquals(Server.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(Server.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void menuOpensAboutAndCheckUpdateStartsUpdater() {
		TVServerActivity activity = Robolectric.buildActivity(TVServerActivity.class).setup().get();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("关于我播遥控器", text(about.findViewById(tv.galnotec.R.id.dialog_title)));
		assertTrue(text(about.findViewById(tv.galnotec.R.id.dailog_info)).contains("版本：1.0"));
		click(about, "关闭");
		assertTrue(!about.isShowing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		about = ShadowDialog.getLatestDialog();
		click(about, "检查更新");
		assertTrue(!about.isShowing());
		Application application = RuntimeEnvironment.getApplication();
		assertEquals("com.brinorix.tvboxupdate.UpgradeActivity",
				shadowOf(application).getNextStartedActivity().getComponent().getClassName());
	}
}
