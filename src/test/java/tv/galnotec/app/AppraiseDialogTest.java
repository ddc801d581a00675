/*
 * Checks the rating dialog against the stub vendor server. A flower is posted once per app
 * version, keyed by the version name up to its second dot. The counts come back with [XX] marks
 * carried by image spans, a second rating is refused, and with no network the dialog says so.
 * setUp installs the rated package and sets a CPU serial; tearDown clears it so other tests see
 * the host's own.
 */
package tv.galnotec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.galnotec.app.UpgradeCheckTest.click;
import static tv.galnotec.app.UpgradeCheckTest.info;
import static tv.galnotec.app.UpgradeCheckTest.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.VendorServices;
import tv.galnotec.DeviceUtils;
import tv.galnotec.R;

@RunWith(RobolectricTestRunner.class)
public class AppraiseDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServices web;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		web = VendorServices.start(80, tmp.newFolder("www"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Version 2.3.7 is expected to be rated under 2.3, so only the first two parts of the name
		// form the key.
		PackageInfo live = new PackageInfo();
		live.packageName = "tv.galnotec.live";
		live.versionName = "2.3.7";
		live.versionCode = 237;
		shadowOf(activity.getPackageManager()).installPackage(live);
		// a box's CPU serial, which this host's /proc/cpuinfo lacks (the service refuses a rating without one)
		ReflectionHelpers.setStaticField(DeviceUtils.class, "cpuid", "0000A10S00001234");
	}

	@After
	public void tearDown() {
		web.stop();
		ReflectionHelpers.setStaticField(DeviceUtils.class, "cpuid", null);
	}

	@Test
	public void flowersArePostedAndCountedOncePerVersion() throws Exception {
		AppraiseDialog d = show();
		// click finds the button by its label, and waitFor polls until the posted rating has
		// updated the text.
		click(d, "送鲜花");
		waitFor(() -> info(d).contains("收到鲜花"));

		Spanned text = (Spanned) ((TextView) d.findViewById(R.id.dailog_info)).getText();
		// Both count lines end the message, and each [XX] is covered by one image span; the count
		// of 2 means no other spans exist.
		assertTrue(text.toString(), text.toString().endsWith("[XX]收到鲜花：1束\n[XX]被砸鸡蛋：0个\n"));
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, images.length);
		for (ImageSpan image : images)
			assertEquals("[XX]", text.subSequence(text.getSpanStart(image), text.getSpanEnd(image)).toString());
		synchronized (web) {
			// The array holds flowers then eggs, so 1 and 0 mean a single flower was recorded for
			// 2.3.
			assertArrayEquals(new int[] { 1, 0 }, web.ratings.get("2.3"));
		}

		// A new dialog for the same version refuses at once, without posting again.
		assertEquals("已经评价过了，谢谢支持", info(show()));
	}

	@Test
	public void versionNameWithoutDotIsRatedWhole() throws Exception {
		PackageInfo live = activity.getPackageManager().getPackageInfo("tv.galnotec.live", 0);
		// A name with no dot is used whole as the key.
		live.versionName = "5";
		shadowOf(activity.getPackageManager()).installPackage(live);
		AppraiseDialog d = show();
		click(d, "送鲜花");
		waitFor(() -> info(d).contains("收到鲜花"));
		synchronized (web) {
			assertArrayEquals(new int[] { 1, 0 }, web.ratings.get("5"));
		}
	}

	@Test
	public void withoutNetworkItSaysSo() {
		// A null active network makes the dialog answer without contacting the server; the
		// expected text keeps its trailing space.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("网络不可用,检查网络后再来评价吧！ ", info(show()));
	}

	private AppraiseDialog show() {
		AppraiseDialog d = new AppraiseDialog(activity);
		d.show();
		// Idling runs work the dialog posted while showing, so its text is ready when read.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}
}
