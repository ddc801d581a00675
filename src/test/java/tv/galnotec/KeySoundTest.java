/*
 * Checks the key sounds of the SoundManager singleton. The nav sound plays on key down but not for
 * Back, Power or key up. stopSound stops the stream id that play returned. The custom list and
 * grid views play the sound and still move the selection, and WoboOnKeyListener plays it without
 * consuming the key. Every test reads the same pool through pool(), which clears the playback
 * record first, so counts start at zero.
 */
package tv.galnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import tv.galnotec.view.WoboGridView;
import tv.galnotec.view.WoboListAdapter;
import tv.galnotec.view.WoboListView;
import tv.galnotec.view.WoboOnKeyListener;
import tv.galnotec.view.WoboScrollGridView;

@RunWith(RobolectricTestRunner.class)
public class KeySoundTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The pool of the one SoundManager (it outlives a test), cleared of earlier plays. */
	private ShadowSoundPool pool() {
		// mSoundPool is private, so it is read by reflection; the singleton survives across tests,
		// which is why its play record must be cleared.
		SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(activity), "mSoundPool");
		shadowOf(pool).clearPlayed();
		return shadowOf(pool);
	}

	private static KeyEvent down(int code) {
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}

	@Test
	public void navSoundOnKeyDownButNotBackPowerOrKeyUp() {
		SoundManager sounds = SoundManager.getInstance(activity);
		ShadowSoundPool pool = pool();
		// None of these four calls may play nav: Back and Power on key down, Back through
		// playSoundByOnKeyDown, and an UP action.
		sounds.playSoundByOnKey(KeyEvent.KEYCODE_BACK, down(KeyEvent.KEYCODE_BACK));
		sounds.playSoundByOnKey(KeyEvent.KEYCODE_POWER, down(KeyEvent.KEYCODE_POWER));
		sounds.playSoundByOnKeyDown(KeyEvent.KEYCODE_BACK);
		sounds.playSoundByOnKey(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertFalse(pool.wasResourcePlayed(R.raw.nav));

		sounds.playSoundByOnKey(KeyEvent.KEYCODE_DPAD_UP, down(KeyEvent.KEYCODE_DPAD_UP));
		sounds.playSoundByOnKeyDown(KeyEvent.KEYCODE_ENTER);
		// The two plays are the DPAD_UP key down and ENTER through playSoundByOnKeyDown.
		assertEquals(2, pool.getResourcePlaybacks(R.raw.nav).size());
	}

	/** A pool whose streams are numbered apart from its sounds, and which notes what it stops. */
	@Implements(SoundPool.class)
	public static class StreamsPool extends ShadowSoundPool {
		static final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate) {
			super._play(soundID, left, right, priority, loop, rate);
			// Returning 77, a number distinct from any sound id, lets the test tell whether stop
			// receives the stream id or the sound id.
			return 77;
		}

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = StreamsPool.class)
	public void stopSoundStopsThePlayingStream() {
		// Cleanup followed by getInstance must give a fresh pool, so that the pool is created
		// under StreamsPool.
		SoundManager.getInstance(activity).cleanup(); // a pool made with this shadow
		SoundManager sounds = SoundManager.getInstance(activity);
		sounds.playSound();
		// Although 1 is passed in, the assertion expects the pool to be told to stop 77, the
		// stream that playSound started.
		sounds.stopSound(1);
		sounds.cleanup();
		// The list holds only 77 after cleanup, so cleanup calls stop(int) for nothing further.
		assertEquals(Arrays.asList(77), StreamsPool.stopped);
	}

	@Test
	public void listsAndGridsPlayAndStillMoveTheSelection() {
		AbsListView[] views = { new WoboListView(activity), new WoboGridView(activity), new WoboScrollGridView(activity) };
		for (AbsListView view : views) {
			// Each view gets three items rendered through the toast layout, so the text sits in
			// R.id.message.
			view.setAdapter(new WoboListAdapter(activity, R.layout.toast, R.id.message, Arrays.asList("一", "二", "三")));
			activity.setContentView(view);
			// Idling lays the view out so that getChildAt(1) exists for the check below.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("二", ((TextView) view.getChildAt(1).findViewById(R.id.message)).getText().toString());
			view.requestFocus();
			// Starting at position 0 means one DPAD_DOWN should land on position 1.
			view.setSelection(0);
			ShadowSoundPool pool = pool();

			view.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_DOWN));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
			// The class name is the failure message, so a failing assertion names the view type
			// that broke.
			assertEquals(view.getClass().getName(), 1, view.getSelectedItemPosition());
			assertEquals(1, pool.getResourcePlaybacks(R.raw.nav).size());
		}
	}

	@Test
	public void woboOnKeyListenerPlaysAndLetsTheKeyThrough() {
		ShadowSoundPool pool = pool();
		View view = new View(activity);
		// Returning false means the key is not consumed and still reaches the view's own handling.
		assertFalse(new WoboOnKeyListener(activity).onKey(view, KeyEvent.KEYCODE_DPAD_LEFT, down(KeyEvent.KEYCODE_DPAD_LEFT)));
		assertEquals(1, pool.getResourcePlaybacks(R.raw.nav).size());
	}
}
