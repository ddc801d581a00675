/*
 * Checks the small parsers: XmlParser attribute lookup, SuffixToMime by file name, the theme URL,
 * the device type, and the rules DeviceUtils derives from the firmware version file. os() writes
 * the real /system/version.sys on the host and clears the cached statics so the next read sees the
 * new content. tearDown removes only what os() created.
 */
package tv.galnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.oss.module.SuffixToMime;
import com.brinorix.util.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	private static final File SYSTEM = new File("/system"), VERSION = new File(SYSTEM, "version.sys");
	private boolean madeSystem, wroteVersion;

	/** The box's firmware version is the file /system/version.sys; the code keeps what it read. */
	private void os(String version) throws Exception {
		// Only the first write checks preconditions: the test is skipped when a version file
		// already exists, which would be overwritten, or when /system cannot be written to.
		if (!wroteVersion) {
			Assume.assumeFalse(VERSION.exists());
			// Records whether /system was made here, so that tearDown deletes the directory only
			// in that case.
			madeSystem = !SYSTEM.exists() && SYSTEM.mkdir();
			Assume.assumeTrue(SYSTEM.canWrite());
			wroteVersion = true;
		}
		Files.write(VERSION.toPath(), (version + "\n").getBytes(StandardCharsets.UTF_8));
		// DeviceUtils caches osVersion and isTq02 in statics, so without clearing them the new
		// file would not be read.
		forget();
	}

	private static void forget() {
		ReflectionHelpers.setStaticField(DeviceUtils.class, "osVersion", null);
		ReflectionHelpers.setStaticField(DeviceUtils.class, "isTq02", null);
	}

	@After
	public void tearDown() {
		if (wroteVersion)
			VERSION.delete();
		if (madeSystem)
			SYSTEM.delete();
		forget();
	}

	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void xmlParser() {
		String list = "<list><addon version=\"3\"/><object name=\"plugin/a.jar\" size=\"9\"/>"
				+ "<object name=\"plugin/addon.xml\"/></list>";
		Map<String, String> first = new HashMap<String, String>();
		first.put("name", "plugin/a.jar");
		first.put("size", "9");
		// getAttributes returns the first matching element's attributes, while getList returns all
		// matches in document order.
		assertEquals(first, new XmlParser(xml(list)).getAttributes("object"));
		List<Map<String, String>> all = new XmlParser(xml(list)).getList("object");
		assertEquals(2, all.size());
		assertEquals(first, all.get(0));
		assertEquals("plugin/addon.xml", all.get(1).get("name"));
		assertEquals("3", new XmlParser(xml(list)).getAttribute("addon", "version"));
		// A missing attribute and a missing element both give an empty string, not null.
		assertEquals("", new XmlParser(xml(list)).getAttribute("addon", "name"));
		assertEquals("", new XmlParser(xml(list)).getAttribute("plugin", "path"));
	}

	@Test
	public void contentTypeByFileName() {
		// The suffix is matched case-insensitively and taken after the last dot; a double suffix,
		// no suffix, or a dot only in the directory all fall back to application/octet-stream.
		assertEquals("image/jpeg", SuffixToMime.getContentTypeByFileName("Photo.JPG"));
		assertEquals("text/plain", SuffixToMime.getContentTypeByFileName("notes.v2.txt"));
		assertEquals("application/octet-stream", SuffixToMime.getContentTypeByFileName("archive.tar.gz"));
		assertEquals("application/octet-stream", SuffixToMime.getContentTypeByFileName("README"));
		assertEquals("application/octet-stream", SuffixToMime.getContentTypeByFileName("v1.2/readme"));
	}

	@Test
	public void themeUrlNamesTheOs() throws Exception {
		Assume.assumeFalse(VERSION.exists());
		// With no version file, the os parameter is tq02.
		assertEquals("http://skins.example/skin/skin.aspx?os=tq02&iswallpaper=false", ThemeUtils.getThemeUrl());
		os("tq02.wobo.130701");
		assertEquals("http://skins.example/skin/skin.aspx?os=tq02.wobo.130701&iswallpaper=false",
				ThemeUtils.getThemeUrl());
	}

	/** /proc/cpuinfo of this machine names no RK or sun7i board, which counts as an A10s. */
	@Test
	public void deviceTypeOfThisMachine() throws Exception {
		assertEquals(DeviceUtils.DEVICE_A10S, DeviceUtils.getDeviceType());
	}

	@Test
	public void osVersionRules() throws Exception {
		Assume.assumeFalse(VERSION.exists());
		// No version file: the version is null and neither rule applies.
		assertNull(DeviceUtils.getOSVersion());
		assertFalse(DeviceUtils.needPlayByVLC());
		assertFalse(DeviceUtils.isTq02());
		forget();

		// Builds 130520 and 130604 need VLC, but 130515 and 130701 do not, so only build dates
		// inside a range between them qualify.
		os("tq02.wobo.130520");
		assertEquals("tq02.wobo.130520", DeviceUtils.getOSVersion());
		assertTrue(DeviceUtils.isTq02());
		assertTrue(DeviceUtils.needPlayByVLC());
		os("tq02.wobo.130515");
		assertFalse(DeviceUtils.needPlayByVLC());
		os("tq02.wobo.130604");
		assertTrue(DeviceUtils.needPlayByVLC());
		os("tq02.wobo.130701");
		assertFalse(DeviceUtils.needPlayByVLC());
		os("tq02.wobo.1307"); // no date: not the old player, and no crash
		assertFalse(DeviceUtils.needPlayByVLC());
		// A wobomagic build is not tq02 but counts as I6.
		os("tq02.wobomagic.130701");
		assertFalse(DeviceUtils.isTq02());
		assertTrue(DeviceUtils.isI6());
	}
}
