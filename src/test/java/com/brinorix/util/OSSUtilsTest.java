package com.brinorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OSSUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File store;

	/** Storage kept in a temp folder. */
	@Before
	public void pointStorageAtTempFolder() throws Exception {
		store = tmp.newFolder("oss");
		System.setProperty("oss.dir", store.getPath());
	}

	@After
	public void clearStorage() {
		System.clearProperty("oss.dir");
	}

	private void put(String bucket, String object, byte[] data) throws Exception {
		File f = new File(store, bucket + "/" + object);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	@Test
	public void downloadsSizesStreamsReadsAndListsObjects() throws Exception {
		byte[] movie = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
		String text = "{\"名称\":\"直播\"}";
		put("box", "media/movie.bin", movie);
		put("box", "media/info.json", text.getBytes(StandardCharsets.UTF_8));
		put("box", "other/x.txt", new byte[] { 1 });

		String path = new File(tmp.getRoot(), "down/movie.bin").getPath();
		assertTrue(OSSUtils.Download("box", "media/movie.bin", path));
		assertArrayEquals(movie, Files.readAllBytes(new File(path).toPath()));
		assertEquals(16, OSSUtils.getSize("box", "media/movie.bin"));

		Map<String, String> range = new HashMap<String, String>();
		range.put("Range", "bytes=10-");
		InputStream rest = OSSUtils.getStream("box", "media/movie.bin", range);
		assertEquals("abcdef", new String(rest.readAllBytes(), StandardCharsets.UTF_8));
		rest.close();

		assertEquals(text, OSSUtils.getString("box", "media/info.json"));
		assertEquals(Arrays.asList("media/info.json", "media/movie.bin"),
				OSSUtils.getObjectList("box", "media/"));
	}

	@Test
	public void missingObjectGivesFalseZeroAndEmpty() throws Exception {
		put("box", "media/movie.bin", new byte[] { 1, 2 });

		assertFalse(OSSUtils.Download("box", "media/gone.bin", new File(tmp.getRoot(), "gone.bin").getPath()));
		assertEquals(0, OSSUtils.getSize("box", "media/gone.bin"));
		assertEquals("", OSSUtils.getString("box", "media/gone.bin"));
		assertEquals("", OSSUtils.getString("nobucket", "media/movie.bin"));
	}
}
