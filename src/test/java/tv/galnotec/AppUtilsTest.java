package tv.galnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import tv.galnotec.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void addLauncherApp(String pkg, String activity, String target, String label) {
		ApplicationInfo appInfo = new ApplicationInfo();
		appInfo.packageName = pkg;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = appInfo;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = activity;
		ri.activityInfo.targetActivity = target;
		ri.activityInfo.applicationInfo = appInfo;
		ri.nonLocalizedLabel = label;
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
	}

	@Test
	public void allAppsSortedByLabelWithoutSpecialOnesAndCamera() {
		addLauncherApp("com.music.player", "com.music.player.Main", null, "Music");
		addLauncherApp("tv.galnotec.launcher", "tv.galnotec.launcher.Home", null, "Launcher");
		addLauncherApp("com.android.gallery3d", "com.android.camera.CameraLauncher", "com.android.camera.CameraActivity", "Camera");
		addLauncherApp("com.android.gallery3d", "com.android.gallery3d.app.Gallery", null, "Gallery");
		addLauncherApp("com.Android.Contacts", "com.android.contacts.Main", null, "Contacts");
		addLauncherApp("com.box.alarm", "com.box.alarm.Main", null, "Alarm");

		List<String> shown = new ArrayList<String>();
		for (AppInfo a : new AppUtils().getAllApp(app.getPackageManager())) {
			shown.add(a.getAppLabel() + " " + a.getPkgName() + "/" + a.getActivityName());
		}
		assertEquals("[Alarm com.box.alarm/com.box.alarm.Main, Gallery com.android.gallery3d/com.android.gallery3d.app.Gallery, "
				+ "Music com.music.player/com.music.player.Main, 我播遥控器 com.yf.tvserver/com.yf.tvserver.TVServerActivity]",
				shown.toString());
	}

	@Test
	public void existsOnlyWhenInstalled() {
		addLauncherApp("com.music.player", "com.music.player.Main", null, "Music");
		assertTrue(new AppUtils().isExistProgram(app, "com.music.player"));
		assertFalse(new AppUtils().isExistProgram(app, "com.music.none"));
	}

	private String cached(String type) {
		return app.getSharedPreferences("app", 0).getString(type, null);
	}

	@Test
	public void cacheWriteAndDelete() {
		AppUtils utils = new AppUtils();
		utils.writeApp2Cache(app, "com.a", "recent");
		utils.writeApp2Cache(app, "com.b", "recent");
		utils.writeApp2Cache(app, "com.c", "fav");
		assertEquals("com.a@com.b@", cached("recent"));
		utils.deleteApp2Cache(app, "com.a", "recent");
		assertEquals("com.b@", cached("recent"));
		assertEquals("com.c@", cached("fav"));
	}

	@Test
	public void menuHasUninstallOnlyForNonSystemApps() {
		assertEquals("{打开=" + R.drawable.menu_open + ", 卸载=" + R.drawable.menu_del + "}", AppUtils.createMenuItem().toString());
		assertEquals("{打开=" + R.drawable.menu_open + "}", AppUtils.createMenuItem(true).toString());
	}

	@Test
	public void woboFlagFromTheMarketsDeviceList() {
		HashMap<String, String> devices = new HashMap<String, String>();
		devices.put("a", "遥控器、鼠标");
		devices.put("b", "鼠标、遥控器");
		devices.put("c", "鼠标");
		devices.put("d", "无遥控器");
		assertEquals(AppUtils.market_apk_need_remote, AppUtils.needShowWoboFlag(devices, "a"));
		assertEquals(AppUtils.market_apk_need_remote, AppUtils.needShowWoboFlag(devices, "b"));
		assertEquals(AppUtils.market_apk_not_remote, AppUtils.needShowWoboFlag(devices, "c"));
		assertEquals(AppUtils.market_apk_not_remote, AppUtils.needShowWoboFlag(devices, "d"));
		assertEquals(AppUtils.system_apk, AppUtils.needShowWoboFlag(devices, "e"));
	}

	@Test
	public void uninstallAsksTheSystemToDeleteThePackage() {
		AppUtils.uninstall(app, "com.music.player");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals(Uri.parse("package:com.music.player"), intent.getData());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
