/*
 * Checks that ImageCache fetches an image over http once and then serves it from its cache folder.
 * A 3x2 PNG is served from the www folder only while the first call runs. The server is stopped
 * before the second call, so that call's 3x2 result can only come from the file written under the
 * cache dir's skins folder, named by the md5 of the url.
 */
package tv.galnotec.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VendorServices;
import tv.galnotec.Utils;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void firstCallFetchesAndStoresThenTheCacheAnswersWithoutTheServer() throws Exception {
		File www = tmp.newFolder("www");
		File png = new File(www, "skins.example/img/logo.png");
		png.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		Context app = RuntimeEnvironment.getApplication();
		String url = "http://skins.example/img/logo.png";
		ImageCache cache = new ImageCache(app, "skins");

		VendorServices web = VendorServices.start(80, www);
		Bitmap fetched;
		try {
			fetched = cache.getHttpBitmapCache(url);
		} finally {
			web.stop();
		}
		assertEquals(3, fetched.getWidth());
		assertTrue(new File(app.getCacheDir(), "skins/" + Utils.md5(url)).length() > 0);

		Bitmap cached = cache.getHttpBitmapCache(url);
		assertEquals(3, cached.getWidth());
		assertEquals(2, cached.getHeight());
	}
}
