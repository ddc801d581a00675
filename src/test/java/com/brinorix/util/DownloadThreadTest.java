package com.brinorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.oss.api.OSSClient;
import com.aliyun.oss.module.InputStreamResponse;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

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

	@Test
	@Config(shadows = ResetOnce.class)
	public void readErrorReopensAtTheBytesDone() throws Exception {
		ResetOnce.opened = 0;
		DownloadThread t = new DownloadThread(RuntimeEnvironment.getApplication(), handler, "box",
				"movies/a.mp4", local.getPath());
		t.start();
		for (int i = 0; i < 200 && !sent(DownloadThread.DOWNLOAD_SUCCESS); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		t.stopEx();

		assertTrue(sent(DownloadThread.DOWNLOAD_SUCCESS));
		assertArrayEquals(object, Files.readAllBytes(local.toPath()));
	}

	/** Storage whose first stream breaks after 100000 bytes, as a reset connection does. */
	@Implements(value = OSSClient.class, isInAndroidSdk = false)
	public static class ResetOnce {
		static int opened;
		@RealObject
		private OSSClient real;

		@Implementation
		protected InputStreamResponse getObjectInputStream(String bucket, String object,
				Map<String, String> headers) throws IOException {
			InputStreamResponse r = reflector(Store.class, real).getObjectInputStream(bucket, object, headers);
			if (opened++ > 0)
				return r;
			return new InputStreamResponse(r.getStatusCode(), r.getHeaders(), new FilterInputStream(r.getInputStream()) {
				int left = 100000;

				public int read(byte[] b, int off, int len) throws IOException {
					if (left == 0)
						throw new SocketException("Connection reset");
					int n = super.read(b, off, Math.min(len, left));
					left -= n;
					return n;
				}
			}, null);
		}
	}

	@ForType(OSSClient.class)
	interface Store {
		@Direct
		InputStreamResponse getObjectInputStream(String bucket, String object, Map<String, String> headers);
	}

	private boolean sent(int what) {
		for (Object[] r : reports)
			if ((Integer) r[0] == what)
				return true;
		return false;
	}
}
