/*
 * Checks the loading overlays. Loading and LoadingDialog time out from their own watcher thread
 * after 30 real seconds, so the first test sleeps and polls. WoboLoading times out on the main
 * looper clock, so its test advances time with idle. TipRelativeLayout shows and hides by tip id
 * and hides itself at 100 percent. Every overlay reports to one shared handler, which records
 * msg.what in sent.
 */
package tv.galnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.galnotec.app.Loading;
import tv.galnotec.app.LoadingDialog;
import tv.galnotec.app.WoboLoading;
import tv.galnotec.view.TipRelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> sent = new ArrayList<Integer>();
	/**
	 * Every message sent to this handler is recorded as its what code, in order of arrival.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			sent.add(msg.what);
		}
	};

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Loading and LoadingDialog time out on a thread of their own after 30 real seconds. */
	@Test
	public void threadTimedOverlaysTimeOutOnlyWhileOpen() throws Exception {
		Loading loading = new Loading(activity, handler);
		loading.show();
		// Back must not close a Loading; only the timeout or close may.
		DialogsTest.press(loading, KeyEvent.KEYCODE_BACK);
		assertTrue(loading.isShowing());
		Loading closed = new Loading(activity, handler);
		closed.show();
		closed.close();
		Loading reshown = new Loading(activity, handler);
		reshown.show();
		reshown.close();
		reshown.show(); // the first watcher, still asleep, must not time this one out too
		final int[] timeouts = new int[2];
		LoadingDialog open = new LoadingDialog(activity) {
			public void onTimeout() {
				timeouts[0]++;
			}
		};
		LoadingDialog dismissed = new LoadingDialog(activity) {
			public void onTimeout() {
				timeouts[1]++;
			}
		};
		open.show();
		dismissed.show();
		dismissed.dismiss();
		// The short sleep lets the watcher threads start, and idling then runs anything they have
		// posted.
		Thread.sleep(300);
		idle(Duration.ZERO);
		assertTrue(reshown.isShowing());

		// Polls at most 400 times 100 ms, that is 40 s, which is more than the 30 s timeout; each
		// pass idles the main looper so that posted timeouts run.
		for (int i = 0; i < 400 && (loading.isShowing() || open.isShowing() || reshown.isShowing()); i++) {
			Thread.sleep(100);
			idle(Duration.ZERO);
		}
		Thread.sleep(500); // a second watcher of reshown would have reported by now
		idle(Duration.ZERO);
		assertFalse(loading.isShowing());
		assertFalse(open.isShowing());
		assertFalse(reshown.isShowing());
		// Exactly two timeouts, from loading and reshown: closed sends nothing, and the stale
		// first watcher of reshown adds no second message.
		assertEquals("[" + Loading.Loading_Timeout + ", " + Loading.Loading_Timeout + "]", sent.toString());
		assertEquals(1, timeouts[0]);
		// The dismissed LoadingDialog never reaches onTimeout, while the open one reaches it
		// exactly once.
		assertEquals(0, timeouts[1]);
	}

	@Test
	public void woboLoadingReportsTimeoutAndBackButNothingAfterClose() {
		WoboLoading timed = new WoboLoading(activity, handler);
		timed.show();
		// At 28 s nothing has been sent; the next 2 s bring the total to 30 s, which fires the
		// timeout.
		idle(Duration.ofSeconds(28));
		assertTrue(sent.isEmpty());
		idle(Duration.ofSeconds(2));
		assertEquals("[" + WoboLoading.LOADING_TIMEOUT + "]", sent.toString());
		assertFalse(timed.isShowing());

		sent.clear();
		WoboLoading closed = new WoboLoading(activity, handler);
		closed.show();
		closed.close();
		WoboLoading backed = new WoboLoading(activity, handler);
		backed.show();
		DialogsTest.press(backed, KeyEvent.KEYCODE_BACK);
		assertFalse(backed.isShowing());
		// Well past any timeout: closed sends nothing, and backed sends MANUALLY_DISMISS only
		// once, with no timeout after it.
		idle(Duration.ofSeconds(60));
		assertEquals("[" + WoboLoading.MANUALLY_DISMISS + "]", sent.toString());
	}

	@Test
	public void tipShowsAndHidesByTipAndAtFullPercent() {
		TipRelativeLayout tip = new TipRelativeLayout(activity);
		// Child 0 is the animated image and child 1 is the text.
		TextView text = (TextView) tip.getChildAt(1);
		tip.show(5, R.drawable.giftest, true);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertTrue(((AnimationDrawable) ((ImageView) tip.getChildAt(0)).getDrawable()).isRunning());
		// hide only acts on the id that show was given, so 4 leaves the tip shown under 5 visible.
		tip.hide(4);
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.hide(5);
		assertEquals(View.INVISIBLE, tip.getVisibility());

		tip.show(6, R.drawable.loading);
		// At 0 percent the text has no number; at 40 it reads 缓冲中40%...; at 100 the tip hides
		// itself.
		tip.setPercent(0);
		assertEquals("缓冲中...", text.getText().toString());
		tip.setPercent(40);
		assertEquals("缓冲中40%...", text.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.setPercent(100);
		assertEquals(View.INVISIBLE, tip.getVisibility());
	}
}
