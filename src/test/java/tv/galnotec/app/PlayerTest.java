/*
 * Drives a BasePlayerActivity subclass under Robolectric's ShadowMediaPlayer. It checks that parts
 * of 60 s and 45 s play as one 105 s timeline, that seeks across parts rebuild the player on the
 * right part, that release during such a rebuild ends the media player, and how setSurfaceSize
 * sizes the surface on a 1280x720 screen. start registers the parts' durations and a create
 * listener that records each new MediaPlayer and sets its video size, then builds the activity.
 * waitPlaying and idleFor then move the main looper while the player's own thread works.
 */
package tv.galnotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerTest {
	static final String PART1 = "http://video.example/movie-1.mp4", PART2 = "http://video.example/movie-2.mp4";

	/** The README's example: a player screen is a subclass that gives the base its layout. */
	public static class MoviePlayer extends BasePlayerActivity {
		@Override
		protected void setContentView() {
			// Sets the fields the tests later read: setSurfaceSize changes mSurfaceView's layout
			// params.
			mMainLayout = new FrameLayout(this);
			mSurfaceView = new SurfaceView(this);
			mMainLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setContentView(mMainLayout);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			play(getIntent().getStringArrayListExtra("parts"));
		}

		@Override
		public void onCompletion(XPlayer mp) {
			finish();
		}
	}

	/**
	 * volatile because the create listener runs on whichever thread creates the MediaPlayer, while
	 * the test thread reads the field.
	 */
	private volatile MediaPlayer lastPlayer;

	private MoviePlayer start(final int videoWidth, final int videoHeight) {
		// MediaInfo(60000, 0) gives PART1 a 60 s duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PART1), new MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PART2), new MediaInfo(45000, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				lastPlayer = player;
				ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
				ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
			}
		});
		Intent intent = new Intent().putStringArrayListExtra("parts", new ArrayList<String>(Arrays.asList(PART1, PART2)));
		MoviePlayer activity = Robolectric.buildActivity(MoviePlayer.class, intent).setup().get();
		// Robolectric creates no real surface, so the holder callback is invoked by hand.
		activity.surfaceCreated(activity.mSurfaceView.getHolder());
		return activity;
	}

	/** Waits for the player's own thread to bring up a new media player on that part and start it. */
	private void waitPlaying(MoviePlayer activity, String part) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 s in all. Each round runs the due main-looper
		// tasks, then checks the last created player's data source and state and the MRL that the
		// activity's player reports.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowMediaPlayer last = lastPlayer == null ? null : shadowOf(lastPlayer);
			if (last != null && DataSource.toDataSource(part).equals(last.getDataSource())
					&& last.getState() == ShadowMediaPlayer.State.STARTED && part.equals(activity.mMediaPlayer.getCurrentMrl()))
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("not playing " + part);
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A seek is applied once a second has passed since the last one, on the wall clock. */
	private static void seek(MXPlayer mp, int ms) throws InterruptedException {
		mp.seekTo(ms);
		// idleFor then moves the looper's own clock by the same second, which Thread.sleep does
		// not advance.
		Thread.sleep(1000);
		idleFor(1000);
	}

	@Test
	public void playsPartsAsOneTimeline() throws Exception {
		MoviePlayer activity = start(640, 480);
		waitPlaying(activity, PART1);
		MXPlayer mp = activity.mMediaPlayer;

		// 70000 is past PART1's 60 s, so the seek lands 10 s into PART2, while the position is
		// still given on the joint timeline.
		seek(mp, 70000);
		waitPlaying(activity, PART2);
		assertEquals(70000, mp.getCurrentPosition());

		seek(mp, 0); // the very start of a part, from another part
		waitPlaying(activity, PART1);
		idleFor(1000);
		// A position of 1000 after one second shows that the seek really went to PART1's start.
		assertEquals(1000, mp.getCurrentPosition());

		// From 30 s into PART1, 30 s of looper time plays it out, and the player moves on to PART2
		// by itself.
		seek(mp, 30000);
		waitPlaying(activity, PART1);
		idleFor(30000);
		waitPlaying(activity, PART2);
		assertFalse(activity.isFinishing());
		// 105000 is 60000 + 45000.
		assertEquals(105000, mp.getDuration());
		idleFor(45000);
		// After PART2's 45 s the last part completes, and onCompletion finishes the activity.
		assertTrue(activity.isFinishing());
	}

	/** release() while a rebuild on another part waits for the player's lock. */
	@Test
	public void releaseDuringRebuildLeavesNoPlayer() throws Exception {
		MoviePlayer activity = start(640, 480);
		waitPlaying(activity, PART1);
		MXPlayer mp = activity.mMediaPlayer;
		// Holding the player's private playLock stops the rebuild that the seek to 70 s starts, so
		// release comes first. Once the lock is let go, the rebuild must leave no live player
		// behind.
		synchronized (ReflectionHelpers.getField(mp, "playLock")) {
			seek(mp, 70000);
			mp.release();
		}
		Thread.sleep(500);
		// END is the shadow's state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer).getState());
	}

	@Test
	public void sizesSurfaceToScreenPerMode() throws Exception {
		MoviePlayer activity = start(2560, 1920);
		waitPlaying(activity, PART1);
		// The video is 2560x1920 (4:3) on a 1280x720 screen. Fitting the height gives 960x720;
		// fitting the width gives 1280x960, which is taller than the screen.
		int[][] modes = { { BasePlayerActivity.SURFACE_BEST_FIT, 960, 720 },
				{ BasePlayerActivity.SURFACE_FIT_HORIZONTAL, 1280, 960 },
				{ BasePlayerActivity.SURFACE_FIT_VERTICAL, 960, 720 },
				{ BasePlayerActivity.SURFACE_FILL, 1280, 720 },
				{ BasePlayerActivity.SURFACE_16_9, 1280, 720 },
				{ BasePlayerActivity.SURFACE_4_3, 960, 720 },
				{ BasePlayerActivity.SURFACE_ORIGINAL, 960, 720 },
				{ BasePlayerActivity.SURFACE_AUTO, 1280, 720 } };
		// Both sides are joined into one string, so a failure shows every mode at once rather than
		// stopping at the first.
		StringBuilder got = new StringBuilder(), want = new StringBuilder();
		for (int[] m : modes) {
			activity.setSurfaceSize(m[0]);
			ViewGroup.LayoutParams lp = activity.mSurfaceView.getLayoutParams();
			got.append(m[0] + ":" + lp.width + "x" + lp.height + " ");
			want.append(m[0] + ":" + m[1] + "x" + m[2] + " ");
		}
		assertEquals(want.toString(), got.toString());
	}

	@Test
	public void zeroWidthVideoLeavesSurfaceAlone() throws Exception {
		MoviePlayer activity = start(0, 480);
		// With a zero video width, the surface keeps the MATCH_PARENT size it was added with.
		activity.setSurfaceSize(BasePlayerActivity.SURFACE_FIT_HORIZONTAL);
		waitPlaying(activity, PART1);
		ViewGroup.LayoutParams lp = activity.mSurfaceView.getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
	}

	@Test
	public void millisToString() {
		// The activity is only created, not set up, so no player starts.
		BasePlayerActivity activity = Robolectric.buildActivity(BasePlayerActivity.class).get();
		// 3725000 ms is 1 h 2 min 5 s, shown with hours. Below an hour the hours are left out, a
		// negative value keeps its sign, and 999 ms rounds down to 0:00.
		assertEquals("1:02:05", activity.millisToString(3725000));
		assertEquals("2:05", activity.millisToString(125000));
		assertEquals("-2:05", activity.millisToString(-125000));
		assertEquals("0:00", activity.millisToString(999));
	}
}
