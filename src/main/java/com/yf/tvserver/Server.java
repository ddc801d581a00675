package com.yf.tvserver;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.net.Socket;
import java.nio.ByteBuffer;

// Remote-control service: takes key codes and pointer moves from the clients over TCP
public class Server extends Service implements IMessageListener {
	private String TAG = "Server";

	public static final int PORT = 8888;

	private CommTcpServerSocket mTcpServer;
	FloatView mFloatView;

	// Instrumentation may not be used on the main thread, so keys go through this one
	private HandlerThread mKeyThread;
	private Handler mKeyHandler;
	private Instrumentation mInstrumentation = new Instrumentation();

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // a client left, arg1 = its id
				mTcpServer.close(msg.arg1);
				Toast.makeText(Server.this, R.string.client_exit, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mKeyThread = new HandlerThread("KeyInject");
		mKeyThread.start();
		mKeyHandler = new Handler(mKeyThread.getLooper());

		mTcpServer = new CommTcpServerSocket(PORT, this, mHandler);
		mTcpServer.accept();
	}

	@Override
	public void onDestroy() {
		mTcpServer.close();
		mKeyThread.quit();
		if (mFloatView != null) {
			mFloatView.removeView();
			mFloatView = null;
		}
		super.onDestroy();
	}

	public void OnClientConnect(Socket socket) {
		int id = mTcpServer.mListAcceptSocket.indexOf(socket);
		mTcpServer.new ThreadTcpByteReceive(socket, id).start();
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(Server.this, R.string.client_connect, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void OnReceiveMessage(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		if (data.length == 4) {
			// key code: pressed down and up in the focused window
			final int keyCode = buf.getInt();
			mKeyHandler.post(new Runnable() {
				public void run() {
					try {
						mInstrumentation.sendKeyDownUpSync(keyCode);
					} catch (Throwable t) {
						Log.e(TAG, "key " + keyCode + ": " + t);
					}
				}
			});
		} else if (data.length == 8) {
			// pointer move dx, dy
			final int dx = buf.getInt();
			final int dy = buf.getInt();
			mHandler.post(new Runnable() {
				public void run() {
					if (mFloatView == null) {
						mFloatView = new FloatView(Server.this, null);
					}
					mFloatView.setDiffDxDy(dx, dy);
				}
			});
		}
	}
}
