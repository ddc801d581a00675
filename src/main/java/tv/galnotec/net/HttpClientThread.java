package tv.galnotec.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url on its own thread, started by the constructor. On HTTP 200 the body is handed to
 * handleJson on this thread; anything else is dropped.
 */
public abstract class HttpClientThread extends Thread {

	private static final int TIMEOUT = 20 * 1000;

	private String mUrl;

	public HttpClientThread(String url) {
		mUrl = url;
		start();
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				is.close();
				handleJson(new String(out.toByteArray(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public abstract void handleJson(String json);
}
