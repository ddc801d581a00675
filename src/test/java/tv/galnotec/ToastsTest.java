/*
 * Checks that MyToast and WoboToast both show the given text in R.id.message at the bottom with a
 * y offset of 30 and the expected duration, using the latest toast Robolectric recorded.
 */
package tv.galnotec;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.galnotec.view.WoboToast;

@RunWith(RobolectricTestRunner.class)
public class ToastsTest {

	private static void assertShown(String text, int duration) {
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(text, ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
		assertEquals(Gravity.BOTTOM, toast.getGravity());
		assertEquals(30, toast.getYOffset());
		assertEquals(duration, toast.getDuration());
	}

	@Test
	public void bothToastsShowTheTextAtTheBottom() {
		Context app = RuntimeEnvironment.getApplication();

		// MyToast is given no duration and is expected to show as LENGTH_SHORT.
		new MyToast(app).show("已连接");
		assertShown("已连接", Toast.LENGTH_SHORT);

		new WoboToast(app).show("卸载失败", Toast.LENGTH_LONG);
		assertShown("卸载失败", Toast.LENGTH_LONG);
		// A count of 2 shows that each show call produced exactly one toast.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
