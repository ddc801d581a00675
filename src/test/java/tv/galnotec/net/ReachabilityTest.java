/*
 * Checks the two reachability probes, each of which reports through a Handler on the main looper
 * with the caller's what code and 1 or 0 in arg1. An http probe of a served url and a ping of
 * localhost should give 1. An http probe of a closed port should give 0.
 */
package tv.galnotec.net;

import static org.junit.Assert.*;
import static tv.galnotec.app.UpgradeCheckTest.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.VendorServices;

@RunWith(RobolectricTestRunner.class)
public class ReachabilityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void servedUrlAndLocalhostAnswerOneAClosedPortZero() throws Exception {
		final Map<Integer, Integer> answers = new HashMap<Integer, Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.put(msg.what, msg.arg1);
			}
		};
		int closed;
		// Binding port 0 and then closing the socket yields a port the system just handed out and
		// that nothing now listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		VendorServices web = VendorServices.start(80, tmp.newFolder("www"));
		try {
			CheckNetByHttpUtils.startCheckNet("http://feedback.example/feedback/feedback.aspx", 5, handler, 1);
			CheckNetByHttpUtils.startCheckNet("http://127.0.0.1:" + closed + "/", 5, handler, 2);
			CheckNetByPingUtils.startChecknet("localhost", handler, 3);
			waitFor(() -> answers.size() == 3);
		} finally {
			web.stop();
		}
		assertEquals(1, (int) answers.get(1));
		assertEquals(0, (int) answers.get(2));
		assertEquals(1, (int) answers.get(3));
	}
}
