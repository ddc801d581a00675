// Stand-in for the old Aliyun OSS SDK's stream helpers (com.aliyun.oss.api.Utils), which are no
// longer served.
package com.aliyun.oss.api;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/** Copies the whole stream into the file and closes the stream; a null stream throws. */
	public static void saveInputStreamToFile(InputStream is, String filePath) throws IOException {
		if (is == null)
			throw new IOException("no stream to save to " + filePath);
		OutputStream out = new FileOutputStream(filePath);
		try {
			copy(is, out);
		} finally {
			out.close();
			is.close();
		}
	}

	/** Reads the whole stream as UTF-8 text and closes it; a null stream throws. */
	public static String inputStreamToString(InputStream is) throws IOException {
		if (is == null)
			throw new IOException("no stream to read");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(is, out);
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream is, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1)
			out.write(buffer, 0, len);
	}
}
