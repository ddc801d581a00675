/*
 * Checks Feedback and ErrorInfo against the local web server. The server's notices list is seeded
 * with three notices, and its feedbacks list records each post. Feedback answers through a Handler
 * on the main looper, and this handler appends each message's what code, so the tests wait until
 * answers is non-empty. LiveApp fakes the live package, the only one offered channel feedback. The
 * test without it expects no support, no notices and no post.
 */
package tv.galnotec.net;

import static org.junit.Assert.*;
import static tv.galnotec.app.UpgradeCheckTest.waitFor;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.VendorServices;
import tv.galnotec.app.WoboApplication;
import tv.galnotec.model.FeedbackLive;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/** The application of the live package. */
	public static class LiveApp extends WoboApplication {
		@Override
		public Context getApplicationContext() {
			// Only the application context is renamed; the application's own getPackageName is
			// left as it is.
			return new ContextWrapper(this) {
				@Override
				public String getPackageName() {
					return "tv.galnotec.live";
				}
			};
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServices web;
	/**
	 * Written by the handler on the main looper, which waitFor runs on the test thread.
	 */
	private final List<Integer> answers = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answers.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		web = VendorServices.start(80, tmp.newFolder("www"));
		synchronized (web) {
			// The duplicate third notice is expected back only once.
			web.notices.addAll(Arrays.asList("请说明频道", "感谢反馈", "请说明频道"));
		}
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	@Config(application = LiveApp.class)
	public void liveChannelFeedbackIsPostedAndNoticesComeOnceEach() throws Exception {
		Feedback feedback = Feedback.instance();
		// The keys come in the order they are offered. Codes 4 and 6 appear only for the live
		// package, between 8 and 20.
		assertEquals(Arrays.asList(1, 2, 3, 5, 7, 8, 4, 6, 20), new ArrayList<Integer>(feedback.getFeedbackCodeList().keySet()));

		FeedbackLive live = new FeedbackLive();
		// The name and reason hold a quote, a backslash and a newline, which must come through
		// JSON escaping unchanged.
		live.name = "CCTV-1 \"综合\"";
		live.reason = "C:\\tv\n卡";
		live.codeList = Arrays.asList(4, 20);
		feedback.feedbackLive(live, handler);
		waitFor(() -> !answers.isEmpty());
		assertEquals(Arrays.asList(Feedback.FEEDBACK_STATUS_SUCCESS), answers);
		synchronized (web) {
			assertEquals("live", web.feedbacks.get(0).get("type"));
			String json = web.feedbacks.get(0).get("json");
			// The code list goes as one comma-joined string, with exactly this spacing in the
			// body.
			assertTrue(json, json.contains("\"codeList\": \"4,20\""));
			JSONObject sent = new JSONObject(json);
			assertEquals(live.name, sent.getString("name"));
			assertEquals(live.reason, sent.getString("reason"));
		}
		assertEquals(Arrays.asList("请说明频道", "感谢反馈"), feedback.getFeedbackNotice());
	}

	/** The server refuses the post (HTTP 500): the caller hears it failed. */
	@Test
	@Config(application = LiveApp.class)
	public void refusedFeedbackIsReportedAsFailed() throws Exception {
		web.stop();
		// After the usual server is stopped, a second one on the same port answers every request
		// with 500 and no body.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		refusing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		refusing.start();
		try {
			FeedbackLive live = new FeedbackLive();
			live.codeList = Arrays.asList(20);
			Feedback.instance().feedbackLive(live, handler);
			waitFor(() -> !answers.isEmpty());
		} finally {
			// Stopped in finally so that port 80 is free for the next test's server even when the
			// wait fails.
			refusing.stop(0);
		}
		assertEquals(Arrays.asList(Feedback.FEEDBACK_STATUS_FAILED), answers);
	}

	@Test
	public void errorReportKeepsQuotesAndLineBreaks() throws Exception {
		ErrorInfo info = new ErrorInfo();
		info.setReason("无法播放 \"CCTV-1\"");
		info.setDescription("超时\n重试");
		JSONObject sent = new JSONObject(info.toJson());
		assertEquals(info.getReason(), sent.getString("reason"));
		assertEquals(info.getDescription(), sent.getString("description"));
	}

	@Test
	public void anotherPackageHasNoChannelFeedback() throws Exception {
		Feedback feedback = Feedback.instance();
		assertEquals(Arrays.asList(1, 2, 3, 5, 7, 8, 20), new ArrayList<Integer>(feedback.getFeedbackCodeList().keySet()));
		feedback.feedbackLive(new FeedbackLive(), handler);
		waitFor(() -> !answers.isEmpty());
		assertEquals(Arrays.asList(Feedback.FEEDBACK_STATUS_NOSUPPORT), answers);
		assertTrue(feedback.getFeedbackNotice().isEmpty());
		synchronized (web) {
			assertTrue(web.feedbacks.isEmpty());
		}
	}
}
