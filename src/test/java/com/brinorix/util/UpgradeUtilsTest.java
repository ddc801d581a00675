package com.brinorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VendorServices;
import tv.galnotec.PluginUtils;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilsTest {
	/** where assets/version.xml puts the plugin */
	private static final String PLUGIN = "/data/data/com.yf.tvserver/files/plugin/tv.galnotec.plugin/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File madeByTest;
	private VendorServices services;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("oss.dir");
		if (services != null)
			services.stop();
		if (madeByTest != null && madeByTest.exists())
			Files.walk(madeByTest.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Test
	public void pluginFilesListedInStorageComeOncePerVersion() throws Exception {
		File store = tmp.newFolder("oss");
		System.setProperty("oss.dir", store.getPath());
		madeByTest = new File(PLUGIN);
		while (!madeByTest.getParentFile().exists())
			madeByTest = madeByTest.getParentFile();
		File files = new File(PLUGIN).getParentFile().getParentFile();
		files.mkdirs(); // the app's files folder after a fresh install, without plugin/
		assertFalse(new File(files, "plugin").exists());
		String list = "<addon version=\"%s\">"
				+ "<object name=\"plugin/tv.galnotec.plugin/tv.galnotec.plugin.jar\"/>"
				+ "<object name=\"plugin/tv.galnotec.plugin/addon.xml\"/>%s</addon>";
		put(store, "plugin/tv.galnotec.plugin.xml", String.format(list, "3", ""));
		put(store, "plugin/tv.galnotec.plugin/tv.galnotec.plugin.jar", "jar 3");
		put(store, "plugin/tv.galnotec.plugin/addon.xml", "<addon version=\"3\"/>");

		new PluginUtils().checkPlugin();
		joinUpgradeThreads();
		assertEquals("jar 3", read(PLUGIN + "tv.galnotec.plugin.jar"));
		assertEquals("<addon version=\"3\"/>", read(PLUGIN + "addon.xml"));

		// same version again: nothing is fetched, although the stored jar changed
		put(store, "plugin/tv.galnotec.plugin/tv.galnotec.plugin.jar", "jar 3b");
		UpgradeUtils.upgradePlugin(app);
		joinUpgradeThreads();
		assertEquals("jar 3", read(PLUGIN + "tv.galnotec.plugin.jar"));

		// a newer version with a file that cannot be fetched leaves no half plugin behind
		put(store, "plugin/tv.galnotec.plugin.xml",
				String.format(list, "4", "<object name=\"plugin/tv.galnotec.plugin/gone.so\"/>"));
		UpgradeUtils.upgradePlugin(app);
		joinUpgradeThreads();
		assertFalse(new File(PLUGIN).exists());
	}

	@Test
	public void otherAppVersionIsDownloadedMadeReadableAndInstalled() throws Exception {
		File www = tmp.newFolder("www");
		File dir = new File(www, "ott.tvstore.example/download/otaupdate");
		dir.mkdirs();
		byte[] apk = "PK\3\4 an apk".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(new File(dir, "tvboxotaupdate.apk").toPath(), apk);
		Files.write(new File(dir, "otaupdate.json").toPath(), ("[{\"version\":\"2.0\",\"resources\":"
				+ "[{\"url\":\"download/otaupdate/tvboxotaupdate.apk\",\"plugin\":\"1\"}]}]")
				.getBytes(StandardCharsets.UTF_8));
		services = VendorServices.start(80, www);
		File saved = new File(app.getFilesDir(), "tvboxotaupdate.apk");

		UpgradeUtils.updateApp(app);
		joinUpgradeThreads();

		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(saved.toPath())));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(saved), install.getData());

		// the same version installed: nothing is fetched or installed
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.yf.tvboxotaupdate";
		installed.versionName = "2.0";
		shadowOf(app.getPackageManager()).installPackage(installed);
		UpgradeUtils.updateApp(app);
		joinUpgradeThreads();

		assertFalse(saved.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static void put(File store, String object, String text) throws Exception {
		File f = new File(store, "tvbox/" + object);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/** Waits for the threads UpgradeUtils started (the plugin check, the config fetch). */
	private static void joinUpgradeThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == UpgradeUtils.class)
				t.join(10000);
	}
}
