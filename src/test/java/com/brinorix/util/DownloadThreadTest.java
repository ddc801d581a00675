package com.brinorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private byte[] object;
	private File local;
	/** what, obj and arg1 of each message the download sent */
	private final List<Object[]> reports = new ArrayList<Object[]>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			reports.add(new Object[] { msg.what, msg.obj, msg.arg1 });
		}
	};

	@Before
	public void storeObject() throws Exception {
		File store = tmp.newFolder("oss");
		System.setProperty("oss.dir", store.getPath());
		object = new byte[1 << 20];
		for (int i = 0; i < object.length; i++)
			object[i] = (byte) (i * 7 % 251);
		File f = new File(store, "box/movies/a.mp4");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), object);
		local = new File(tmp.getRoot(), "sd/a.mp4");
		local.getParentFile().mkdirs();
	}

	@After
	public void clearStorage() {
		System.clearProperty("oss.dir");
	}

	@Test
	public void resumesFromPartialFileToTheWholeObject() throws Exception {
		int partial = 300000;
		Files.write(local.toPath(), Arrays.copyOf(object, partial));

		new DownloadThread(RuntimeEnvironment.getApplication(), handler, "box", "movies/a.mp4",
				local.getPath()).start();
		for (int i = 0; i < 200 && !sent(DownloadThread.DOWNLOAD_SUCCESS); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(sent(DownloadThread.DOWNLOAD_SUCCESS));
		assertArrayEquals(object, Files.readAllBytes(local.toPath()));
		long done = partial;
		for (Object[] r : reports) {
			if ((Integer) r[0] != DownloadThread.DOWNLOAD_WORKING)
				continue;
			done += (Integer) r[2];
			assertEquals(done, r[1]);
		}
		assertEquals(object.length, done);
	}

	@Test
	public void stopEndsSuspendedDownloadWithoutSuccess() throws Exception {
		DownloadThread t = new DownloadThread(RuntimeEnvironment.getApplication(), handler, "box",
				"movies/a.mp4", local.getPath());
		t.suspendEx();
		t.start();
		for (int i = 0; i < 200 && t.getState() != Thread.State.WAITING; i++)
			Thread.sleep(50);

		t.stopEx();
		t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(t.isAlive());
		assertFalse(sent(DownloadThread.DOWNLOAD_SUCCESS));
		assertFalse(sent(DownloadThread.DOWNLOAD_FAILED));
		assertTrue(local.length() < object.length);
	}

	private boolean sent(int what) {
		for (Object[] r : reports)
			if ((Integer) r[0] == what)
				return true;
		return false;
	}
}
