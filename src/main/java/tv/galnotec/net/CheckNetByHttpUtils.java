/*
 * Checks whether a URL answers over HTTP, either directly with checkHttpResponse or on a new
 * thread through startCheckNet. The thread runs the same check and posts a Message whose what is
 * the caller's resultId and whose arg1 is 1 for reachable or 0 otherwise, so one handler can tell
 * several checks apart.
 */
package tv.galnotec.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class CheckNetByHttpUtils {
	
	private static String TAG = "CheckNetByHttpUtils";
	
	public static void startCheckNet(String url, int timeout, Handler handler, int resultId) {
		new GetHttpThread(url, timeout, handler, resultId).start();	
	}
	
	/**
	 *  http请求判断
	 * @param urlString
	 * @param timeout
	 * @return
	 */
	public static boolean checkHttpResponse(String urlString, int timeout,
			Handler handler, int resultId) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// timeout is in seconds; 5 gives 5000 ms for connecting and another 5000 ms for
			// reading.
			urlConnection.setConnectTimeout(timeout * 1000);
			urlConnection.setReadTimeout(timeout * 1000);
			urlConnection.connect();
			// 返回值检查
			int response = urlConnection.getResponseCode(); // to check response code
			// 200 OK
			// 206 PARTIAL CONTENT
			// 404 NOT FOUND
			if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_PARTIAL || response == HttpURLConnection.HTTP_NOT_FOUND) {
				Log.i(TAG, "checknet_2 succeed.......");
				return true;
			} else { // 有问题
				Log.d("checknet_2 getResponseCode=",
						urlConnection.getResponseMessage());
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Only reached after an exception, once the connection has been disconnected.
		Log.i(TAG, "checknet_2 failed.......");
		return false;
	}
	
	private static class GetHttpThread extends Thread {
		private int timeout = 30;
		private String url = "";
		private Handler handler; // 消息传递处理handler
		private int resultId;

		public GetHttpThread(String urlString, int sec, Handler handler,
				int resultId) {
			this.handler = handler;
			url = urlString;
			timeout = sec;
			this.resultId = resultId;
		}

		@Override
		public void run() {

			Log.i(TAG, "开始检测网络状态.......");
			// Blocks this worker thread for up to the connect plus read timeouts before posting.
			sendMsgToCheckWebserverHandler(checkHttpResponse(url, timeout,
					handler, resultId) ? 1 : 0);

		}

		private void sendMsgToCheckWebserverHandler(int connect) {
			Message msg = new Message();
			msg.what = resultId;
			msg.arg1 = connect;
			handler.sendMessage(msg);
		}

	}
	
}
