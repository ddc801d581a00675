/*
 * Checks what MediaListFileBuilder gives back for the chip type DeviceUtils reports. With no chip,
 * the url list comes back as the same object. With sun5i, the parts are split over numbered list
 * files in the cache folder. With sun7i, they go into one list with whole-second durations. Each
 * test plants the chip through the private static field sChipType, and tearDown clears it so that
 * the next test sees the machine's own report again.
 */
package tv.galnotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.galnotec.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class MediaListFileBuilderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The field is static, so without this reset a planted chip would carry over into later
		// tests in the same JVM.
		ReflectionHelpers.setStaticField(DeviceUtils.class, "sChipType", null);
	}

	private static List<String> urls(int n) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			urls.add("http://video.example/part" + i + ".flv");
		return urls;
	}

	private List<String> build(List<String> urls, List<String> durations) {
		MediaListFileBuilder builder = new MediaListFileBuilder(context);
		builder.setUrls(urls);
		builder.setDurations(durations);
		return builder.build();
	}

	private List<String> lines(String url) throws Exception {
		return Files.readAllLines(new File(url.substring("http://".length())).toPath(), StandardCharsets.UTF_8);
	}

	/** The player reads the list files; only the app may write them. */
	private static void assertReadOnlyForOthers(String path) throws Exception {
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(path).toPath())));
	}

	/** This machine has no getprop, so no chip is reported: the parts go to the player as they are. */
	@Test
	public void machineChipKeepsUrls() {
		// Assume skips the test, rather than failing it, on a machine that does report a chip.
		Assume.assumeTrue(DeviceUtils.getChipType() == null);
		List<String> urls = urls(3);
		assertSame(urls, build(urls, Arrays.asList("10", "20", "30")));
	}

	/** The chip an AllWinner box reports (getprop ro.hardware) stands in for this machine's. */
	@Test
	public void allWinnerGetsListFiles() throws Exception {
		ReflectionHelpers.setStaticField(DeviceUtils.class, "sChipType", "sun5i");
		List<String> urls = urls(401);
		List<String> lists = build(urls, null);
		String cache = context.getCacheDir().getAbsolutePath();
		assertEquals(Arrays.asList("http://" + cache + "/l0.list", "http://" + cache + "/l1.list",
				"http://" + cache + "/l2.list"), lists);
		// The 401 parts split 134, 134 and 133, so the last file takes one fewer than the others.
		assertEquals(urls.subList(0, 134), lines(lists.get(0)));
		assertEquals(urls.subList(134, 268), lines(lists.get(1)));
		assertEquals(urls.subList(268, 401), lines(lists.get(2)));
		assertReadOnlyForOthers(cache + "/l0.list");
		List<String> one = urls(1);
		// A single part needs no list, so the input list itself is returned.
		assertSame(one, build(one, null));

		// An A20 (sun7i) plays split parts seamlessly from one list with whole-second durations.
		ReflectionHelpers.setStaticField(DeviceUtils.class, "sChipType", "sun7i");
		// Durations are trimmed and cut to whole seconds, so " 12.75" gives 12, as the expected
		// text shows. Every line ends in CRLF.
		List<String> list = build(urls(2), Arrays.asList(" 12.75", "30 "));
		assertEquals(Arrays.asList("http://" + cache + "/tmpfile.list"), list);
		assertEquals("#HISIPLAY\r\n#HISIPLAY_START_SEAMLESS\r\n#HISIPLAY_STREAM:12,\r\n" + urls(1).get(0)
				+ "\r\n#HISIPLAY_STREAM:30,\r\n" + urls(2).get(1) + "\r\n#HISIPLAY_ENDLIST\r\n",
				new String(Files.readAllBytes(new File(cache, "tmpfile.list").toPath()), StandardCharsets.UTF_8));
		Thread.sleep(500); // chmod runs as a process of its own
		assertReadOnlyForOthers(cache + "/tmpfile.list");
	}
}
