/*
 * Checks BaseActivity.checkNetwork and BaseDialog.createLayout through small subclasses. Without a
 * network the activity shows a prompt that Back cannot close; its OK button starts the Wi-Fi
 * settings screen and finishes the activity. With a network nothing is shown. The dialog layout
 * holds a LoadingProgressBar carrying the given text.
 */
package tv.galnotec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tv.galnotec.DialogsTest;
import tv.galnotec.view.LoadingProgressBar;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
	/** An app's screen that needs the network. */
	public static class OnlineActivity extends BaseActivity {
		boolean online;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new LinearLayout(this));
			// checkNetwork runs during onCreate, so the prompt is already up when setup returns.
			online = checkNetwork(true);
		}
	}

	/** An app's loading dialog. */
	static class WaitDialog extends BaseDialog {
		WaitDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(createLayout("请稍候"));
		}
	}

	@Test
	public void withoutNetworkAskToOpenWifiSettingsThenFinish() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class).setup().get();

		assertFalse(a.online);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提示|网络连接失败，现在就进行网络设置？|确定|取消", DialogsTest.shown(d));
		// Back must not close the prompt; the user has to choose a button.
		DialogsTest.press(d, KeyEvent.KEYCODE_BACK);
		assertTrue(d.isShowing());

		// OK must both start the settings screen and finish the activity, leaving the user on the
		// settings screen.
		DialogsTest.click(d, 0);
		Intent wifi = shadowOf(a).getNextStartedActivity();
		assertEquals("tv.galnotec.setting", wifi.getComponent().getPackageName());
		assertEquals("tv.galnotec.setting.wifi.WiFiActivity", wifi.getComponent().getClassName());
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void withNetworkNothingIsAsked() {
		OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		assertTrue(a.online);
		// No dialog at all means checkNetwork asks nothing when a network is active.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(a.isFinishing());
	}

	@Test
	public void dialogLayoutHoldsLoadingBarWithText() {
		WaitDialog d = new WaitDialog(Robolectric.buildActivity(Activity.class).setup().get());
		d.show();
		// The content's first child is the layout from createLayout, whose first child is the bar;
		// msg is read by reflection because the bar does not expose it.
		LinearLayout layout = (LinearLayout) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		LoadingProgressBar bar = (LoadingProgressBar) layout.getChildAt(0);
		assertEquals("请稍候", ReflectionHelpers.getField(bar, "msg"));
	}
}
