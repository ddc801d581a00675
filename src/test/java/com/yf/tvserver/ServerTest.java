package com.yf.tvserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A TV screen: the pointer starts at 400,100 and must stay inside the screen's pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class ServerTest {

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static boolean about() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && "关于我播遥控器".equals(
				((TextView) d.findViewById(tv.galnotec.R.id.dialog_title)).getText().toString());
	}

	@Test
	public void remoteControlOverTcp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(TVServerActivity.class).setup();
		ServiceController<Server> controller = Robolectric.buildService(Server.class).create();
		Server server = controller.get();
		Socket client = new Socket("127.0.0.1", Server.PORT);
		try {
			await("client_connect", () -> ShadowToast.showedToast(app.getString(R.string.client_connect)));
			OutputStream out = client.getOutputStream();
			// two frames in one write: MENU, then a move of 30,-20
			out.write(ByteBuffer.allocate(20).putInt(4).putInt(82).putInt(8).putInt(30).putInt(-20).array());
			out.flush();
			// one frame in two writes: a move of 5,7
			byte[] move = ByteBuffer.allocate(12).putInt(8).putInt(5).putInt(7).array();
			out.write(move, 0, 6);
			out.flush();
			Thread.sleep(200);
			out.write(move, 6, 6);
			out.flush();

			await("About dialog", ServerTest::about);
			await("pointer at 435,87", () -> server.mFloatView != null
					&& ((WindowManager.LayoutParams) server.mFloatView.getLayoutParams()).y == 87);
			assertEquals(435, ((WindowManager.LayoutParams) server.mFloatView.getLayoutParams()).x);

			client.close();
			await("client_exit", () -> ShadowToast.showedToast(app.getString(R.string.client_exit)));
		} finally {
			client.close();
			controller.destroy();
		}
		new ServerSocket(Server.PORT).close();
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-television-xhdpi")
	public void pointerCrossesAScreenOfTwoPixelsPerDp() throws Exception {
		ServiceController<Server> controller = Robolectric.buildService(Server.class).create();
		Server server = controller.get();
		try (Socket client = new Socket("127.0.0.1", Server.PORT)) {
			// 2560 pixels wide: two moves of 1000 take the pointer from 400 to 2400
			client.getOutputStream().write(ByteBuffer.allocate(24)
					.putInt(8).putInt(1000).putInt(0).putInt(8).putInt(1000).putInt(0).array());
			await("pointer at x 2400", () -> server.mFloatView != null
					&& ((WindowManager.LayoutParams) server.mFloatView.getLayoutParams()).x == 2400);
		} finally {
			controller.destroy();
		}
	}

	/** Both threads start while the lock is held: the send thread may notify before the accept thread waits. */
	@Test
	public void acceptsWhenTheSendThreadGetsReadyBeforeTheAcceptThreadWaits() throws Exception {
		CountDownLatch connected = new CountDownLatch(1);
		CommTcpServerSocket tcp = new CommTcpServerSocket(0, new IMessageListener() {
			public void OnClientConnect(Socket socket) {
				connected.countDown();
			}

			public void OnReceiveMessage(byte[] data) {
			}
		}, null);
		Thread accept = tcp.new ThreadAccept();
		synchronized (ReflectionHelpers.getField(tcp, "mLock")) {
			accept.start();
			await("accept thread at the lock", () -> accept.getState() == Thread.State.BLOCKED);
			tcp.startSendByteThread();
			Thread send = ReflectionHelpers.getField(tcp, "mSendThread");
			await("send thread at the lock", () -> send.getState() == Thread.State.BLOCKED);
		}
		ServerSocket listening = ReflectionHelpers.getField(tcp, "mServerSocket");
		try (Socket client = new Socket("127.0.0.1", listening.getLocalPort())) {
			assertTrue(connected.await(5, TimeUnit.SECONDS));
		} finally {
			tcp.close();
		}
	}
}
