/*
 * Runs BaseUpgradeActivity's checks against a web server started on a temporary www folder, with
 * hosts as subfolders, and against a folder-backed OSS store set by the oss.dir property. Each
 * test writes a packages.json or config object, starts a check, and waits on the main looper for a
 * WoboDialog with a given text. It then clicks a button by its label and reads the service intent
 * that the click started. tearDown undoes the global state a check leaves: the server on port 80,
 * oss.dir and the static mBucket.
 */
package tv.galnotec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.VendorServices;
import tv.galnotec.Config;
import tv.galnotec.R;
import tv.galnotec.Utils;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServices web;
	private File www;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		www = tmp.newFolder("www");
		web = VendorServices.start(80, www);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		web.stop();
		System.clearProperty("oss.dir");
		BaseUpgradeActivity.mBucket = Config.ALIYUN_BUCKET; // a check sets it for the whole process
	}

	@Test
	public void newerVersionIsConfirmedAndHandedToTheUpdater() throws Exception {
		Utils.setPreferenceTime(activity, "last_checkupdate"); // the daily check ran an hour ago: a manual one still runs
		// The beta entry has the higher version, yet the dialog must show the live entry's text.
		write(new File(www, "ott.tvstore.example/apkupdata/packages.json"), "["
				+ entry("com.yf.tvserver", "beta", "1.0.9", "体验版", "beta/a.apk") + ","
				+ entry("com.yf.tvserver", "live", "1.0.2", "修复断线", "live/a-1.0.2.apk?t=1") + "]");
		BaseUpgradeActivity.checkUpgradeEx(activity);
		Dialog d = waitForDialog("新版本");

		assertTrue(info(d).endsWith("修复断线"));
		Intent i = click(d, "立即升级");
		assertEquals("com.brinorix.tvboxupdate.UpgradeService", i.getComponent().getClassName());
		// The bucket is the first label of the resource url's host. The object is the url's path
		// with the query string dropped, as in live/a-1.0.2.apk?t=1.
		assertEquals("wobo-apk", i.getStringExtra("bucket"));
		assertEquals("live/a-1.0.2.apk", i.getStringExtra("object"));
		assertEquals("com.yf.tvserver", i.getStringExtra("packageName"));
		// The default is true, so the assertion holds only if the intent really carries false.
		assertFalse(i.getBooleanExtra("forceUpgrade", true));
	}

	@Test
	public void equalVersionSaysLatestThenLauncher3166IsOfferedItsUpgrade() throws Exception {
		// The launcher is installed at versionCode 3166 while the list offers 3.1.70, and a forced
		// launcher upgrade is expected.
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "tv.galnotec.launcher";
		launcher.versionCode = 3166;
		shadowOf(activity.getPackageManager()).installPackage(launcher);
		write(new File(www, "ott.tvstore.example/apkupdata/packages.json"), "["
				+ entry("com.yf.tvserver", "live", "1.0.1", "同版本", "live/a-1.0.1.apk") + ","
				+ entry("tv.galnotec.launcher", "live", "3.1.70", "桌面新版", "live/launcher.apk") + "]");
		BaseUpgradeActivity.checkUpgradeEx(activity);

		Dialog d = waitForDialog("桌面必须升级");
		boolean latest = false;
		// The launcher dialog is the latest one, so the earlier up-to-date message is looked for
		// among all shown dialogs.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			latest |= shown instanceof WoboDialog && info(shown).equals("当前应用已经是最新版本！");
		assertTrue(latest);
		assertTrue(info(d).endsWith("桌面新版"));
		Intent i = click(d, "确定");
		assertEquals("tv.galnotec.launcher", i.getStringExtra("packageName"));
		assertEquals("live/launcher.apk", i.getStringExtra("object"));
		// The default is false, so only an explicit true passes.
		assertTrue(i.getBooleanExtra("forceUpgrade", false));
	}

	@Test
	public void withoutNetworkItSaysSoAndAsksNothing() {
		// A null active network is how the shadow reports that there is no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BaseUpgradeActivity.checkUpgradeEx(activity);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ShadowDialog.getShownDialogs().size()); // no loading dialog: no request
		assertEquals("当前网络不可用，请检测网络！", info(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void switchTypeReadsTheConfigFromStorageAndConfirmsTheOtherType() throws Exception {
		File oss = tmp.newFolder("oss");
		System.setProperty("oss.dir", oss.getPath());
		// OSSClient takes its root from oss.dir, so the config object is put at bucket/object
		// under that folder.
		write(new File(oss, Config.ALIYUN_BUCKET + "/" + Config.ALIYUN_CONFIG_OBJECT),
				"[{\"type\":\"live\",\"path\":\"live/a.apk\",\"desc\":\"正式说明\"},"
						+ "{\"type\":\"beta\",\"path\":\"beta/a.apk\",\"desc\":\"体验说明\"}]");
		BaseUpgradeActivity.switchType(activity);

		Dialog d = waitForDialog("确定要切换到体验版吗？");
		assertTrue(info(d).endsWith("体验说明"));
		Intent i = click(d, "确定");
		assertEquals("beta/a.apk", i.getStringExtra("object"));
		assertEquals("beta", i.getStringExtra("versionType"));
	}

	private static String entry(String pkg, String type, String version, String desc, String object) {
		// Each entry carries Config.DATA_VERSION_CODE as its dataversion. Its download url is the
		// bucket host followed by the object path.
		return String.format("{\"package\":\"%s\",\"type\":\"%s\",\"version\":\"%s\",\"dataversion\":\"%s\",\"desc\":\"%s\","
				+ "\"resources\":[{\"url\":\"http://wobo-apk.oss.aliyuncs.com/%s\"}]}",
				pkg, type, version, Config.DATA_VERSION_CODE, desc, object);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	public static String info(Dialog d) {
		return ((TextView) d.findViewById(R.id.dailog_info)).getText().toString();
	}

	/** The service started by the button of that text. */
	public static Intent click(Dialog d, String text) {
		// Labels are trimmed before matching. Every button with the text is clicked; if none
		// matches, nothing is clicked and the result may be null.
		ViewGroup bar = d.findViewById(R.id.dailog_buttonbar);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (((TextView) bar.getChildAt(i)).getText().toString().trim().equals(text))
				bar.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes the intent it returns, so each click reads only the next
		// started service.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private static Dialog waitForDialog(String text) throws InterruptedException {
		// The dialogs follow a background request, so the latest dialog is polled until it is a
		// WoboDialog with the text.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WoboDialog && info(ShadowDialog.getLatestDialog()).contains(text));
		Dialog d = ShadowDialog.getLatestDialog();
		// waitFor returns quietly when its time runs out, so this assertion is what fails the
		// test, naming the dialog it found.
		assertTrue(d + " does not show " + text, d instanceof WoboDialog && info(d).contains(text));
		return d;
	}

	/** Runs the main looper until done holds, for up to 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms make 10 s. The condition is tested before each round, so one that
		// already holds costs no wait.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
