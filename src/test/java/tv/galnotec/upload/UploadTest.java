/*
 * Follows one play session through Upload's callbacks and checks the record posted to the server's
 * playInfos list once the upload is destroyed. setUp starts the server, lets onInit request
 * UploadService and creates that service by hand, backdates the record time by 5 s, and opens the
 * session with onBufferBegin. postedRecord then destroys the upload and waits for exactly one
 * posted array holding one record.
 */
package tv.galnotec.upload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.galnotec.app.UpgradeCheckTest.waitFor;

import android.app.Application;
import android.content.ContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VendorServices;
import tv.galnotec.upload.Utils.UploadReason;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServices web;
	private final Upload upload = Upload.instance();
	private ErrorInfo info;

	@Before
	public void setUp() throws Exception {
		web = VendorServices.start(80, tmp.newFolder("www"));
		Application app = RuntimeEnvironment.getApplication();
		upload.onInit(app); // starts the service, which the host leaves to the test to create
		assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(UploadService.class).create();
		info = new ErrorInfo();
		// the player opened the address five seconds ago
		info.setRecordtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date(System.currentTimeMillis() - 5000)));
		upload.onBufferBegin(info);
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void playedSessionIsPostedWithItsCounts() throws Exception {
		upload.onBufferEnd(info); // first end: start wait
		upload.onBufferBegin(info); // same session: no new record
		upload.onBufferEnd(info); // a stall
		upload.onPause(info);
		// The pause lasts just over a second, so one whole second comes off the play time.
		Thread.sleep(1100);
		upload.onPlay(info);
		info.setReason(UploadReason.REASON_PLAY_OK);
		upload.onEvent(info);
		upload.onPlayStop(info);

		JSONObject r = postedRecord();
		assertEquals("正常播放", r.getString("reason"));
		// Both buffer ends count: the start wait and the stall.
		assertEquals(2, r.getInt("bufferedcount"));
		// activedtime is the 5 s backdating plus the test's own run time, in ms, so it falls in
		// [5000, 6000).
		assertTrue(r.toString(), r.getInt("activedtime") >= 5000 && r.getInt("activedtime") < 6000);
		assertEquals(5, r.getInt("playtime")); // 6 s less the paused second
	}

	@Test
	public void errorEventReplacesTheOkRecord() throws Exception {
		info.setReason(UploadReason.REASON_PLAY_OK);
		upload.onEvent(info);
		// A later error event replaces the OK reason of the same session, and still only one
		// record is posted.
		info.setReason(UploadReason.REASON_PLAY_ERROR);
		upload.onEvent(info);
		upload.onPlayStop(info);

		assertEquals("视频不能够播放", postedRecord().getString("reason"));
	}

	/** The live package reads its plugin version from its settings (not world-readable since API 24), then starts the service. */
	@Test
	public void livePackageStartsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		upload.onInit(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "tv.galnotec.live";
			}
		});
		assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private JSONObject postedRecord() throws Exception {
		upload.onDestroy();
		waitFor(() -> {
			// The server fills the list on its own thread, so every read holds its monitor.
			synchronized (web) {
				return !web.playInfos.isEmpty();
			}
		});
		synchronized (web) {
			assertEquals(1, web.playInfos.size());
			JSONArray posted = new JSONArray(web.playInfos.get(0));
			assertEquals(1, posted.length());
			return posted.getJSONObject(0);
		}
	}
}
