/*
 * Checks the titled dialogs built by DialogUtils: title, message and button order, which button
 * closes the dialog, the toast shown when no updater can be started, and cancelability against
 * Back. The static helpers shown, click and press read and drive any dialog that uses this layout,
 * and other test classes reuse them.
 */
package tv.galnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.galnotec.app.WoboDialogInterface;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Title, message and button texts as the dialog shows them. */
	public static String shown(Dialog d) {
		String s = ((TextView) d.findViewById(R.id.dialog_title)).getText() + "|" + ((TextView) d.findViewById(R.id.dailog_info)).getText();
		LinearLayout bar = (LinearLayout) d.findViewById(R.id.dailog_buttonbar);
		// Buttons are joined in child order, so "标题|消息|好|不" means title, message, then the first
		// and second buttons.
		for (int i = 0; i < bar.getChildCount(); i++) {
			s += "|" + ((TextView) bar.getChildAt(i)).getText();
		}
		return s;
	}

	public static void click(Dialog d, int button) {
		((LinearLayout) d.findViewById(R.id.dailog_buttonbar)).getChildAt(button).performClick();
	}

	/** Presses a key in the dialog's window once it is attached (its first layout pass). */
	public static void press(Dialog d, int keyCode) {
		// Idling first lets the dialog's window attach; a key dispatched earlier would not reach
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Idling again runs any dismissal the key posted, so isShowing can be asserted straight
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmShowsTitleMessageAndButtonsInOrder() {
		final List<Integer> clicks = new ArrayList<Integer>();
		Dialog d = (Dialog) DialogUtils.confirm(activity, "标题", "消息", "好", "不", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clicks.add(which);
			}
		}, null);

		assertEquals("标题|消息|好|不", shown(d));
		// The first button calls the listener with which 0 and leaves the dialog open; the second,
		// which has a null listener, closes it.
		click(d, 0);
		assertEquals("[0]", clicks.toString());
		assertTrue(d.isShowing());
		click(d, 1);
		assertFalse(d.isShowing());
	}

	@Test
	public void alertHasDefaultTitleAndButtonThatCloses() {
		Dialog d = (Dialog) DialogUtils.alert(activity, "出错了");

		assertEquals("提示|出错了|确定", shown(d));
		click(d, 0);
		assertFalse(d.isShowing());
	}

	/** No updater app on the box: pressing check-for-update says so instead of crashing. */
	@Test
	public void checkForUpdateWithoutUpdaterTellsTheUser() {
		// With checkActivities on, starting an activity that nothing resolves throws, which is how
		// a box without the updater is simulated.
		shadowOf(activity.getApplication()).checkActivities(true);
		Dialog d = (Dialog) DialogUtils.about(activity, "关于");
		// The about dialog's first button starts the update check; it must close the dialog and
		// show a toast instead of crashing.
		click(d, 0);
		assertFalse(d.isShowing());
		assertEquals("未安装升级程序", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void notCancelableHoldsAgainstBack() {
		WoboDialogInterface held = DialogUtils.alert(activity, "a");
		// Cancelability is changed after the alert is built, and Back must then leave it open; an
		// alert left at its default closes on Back.
		held.setCancelable(false);
		press((Dialog) held, KeyEvent.KEYCODE_BACK);
		assertTrue(held.isShowing());

		WoboDialogInterface open = DialogUtils.alert(activity, "b");
		press((Dialog) open, KeyEvent.KEYCODE_BACK);
		assertFalse(open.isShowing());
	}
}
