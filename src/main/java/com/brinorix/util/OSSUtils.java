/*
 * Wraps one shared Aliyun OSS client with static helpers that fetch whole files, streams, sizes,
 * text and key lists, defaulting to defaultBucket. The client is built at class load from accessId
 * and accessKey passed through RC4.decry_RC4. getStream retries a rejected request with the time
 * taken from the server's error. It stores that time in serverTime, and getSize then sends it as
 * the Date header. Each getStream call clears serverTime first, so getSize follows the clock of
 * the latest getStream.
 */
package com.brinorix.util;

import android.util.Log;

import com.aliyun.oss.api.OSSClient;
import com.aliyun.oss.api.Utils;
import com.aliyun.oss.module.InputStreamResponse;
import com.aliyun.oss.module.ListBucketResponse;
import com.aliyun.oss.module.ObjectMeta;
import com.aliyun.oss.module.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSSUtils {
	private static String key = "abcdefg";
	private static String accessId = "YOUR_ENCRYPTED_ACCESS_ID";
	private static String accessKey = "YOUR_ENCRYPTED_ACCESS_KEY";
	private static String serverTime;
	/**
	 * Public and mutable, also set by setBucket; used by every overload without a bucket and by
	 * DownloadThread's shorter constructor.
	 */
	public static String defaultBucket = "tvbox";
	/**
	 * Stays null if the constructor throws; methods with a catch then return their fallback, while
	 * getObjectList lets the exception through.
	 */
	private static OSSClient oss;
	
	static {
		try {
			oss = new OSSClient(RC4.decry_RC4(accessId, key), RC4.decry_RC4(accessKey, key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setBucket(String bucket) {
		defaultBucket = bucket;
	}
	
	public static boolean Download(String object, String filePath) {
		return Download(defaultBucket, object, filePath);
	}
	
	public static boolean Download(String bucket, String object, String filePath) {
		try {
			File dir = new File(filePath).getParentFile();
			// mkdirs creates every missing directory level. The download counts as successful only
			// when the file length equals the reported size.
			if(dir.exists()==false) dir.mkdirs();
			InputStream is = getStream(bucket, object);
			long size = getSize(bucket, object);
			Utils.saveInputStreamToFile(is, filePath);
			// Success only when the saved length equals the reported size; a failed size lookup
			// gives 0, so a nonempty file then counts as failure.
			if(size == new File(filePath).length())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static long getSize(String object) {
		return getSize(defaultBucket, object);
	}
	
	public static long getSize(String bucket, String object) {
		try {
			// Without a server time, the client's own size lookup is used. Otherwise a HEAD
			// request carries the server's Date, any 2xx status is accepted, and the size is read
			// from Content-Length.
			if(serverTime==null) {
				return oss.getObjectFileSize(bucket, object);
			} else {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Date", serverTime);
				Response response = oss.headObject(bucket, object, headers);
				if(response.getStatusCode() / 100 ==2) {
					headers = response.getHeaders();
					if(headers!=null && headers.containsKey("Content-Length"))
						return Long.valueOf(headers.get("Content-Length")); 
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 on any error, non-2xx status or missing header.
		return 0;
	}
	
	public static InputStream getStream(String object) {
		return getStream(defaultBucket, object);
	}
	
	public static InputStream getStream(String object, Map<String, String> headers) {
		return getStream(defaultBucket, object, headers);
	}
	
	public static InputStream getStream(String bucket, String object) {
		return getStream(bucket, object, new HashMap<String, String>());
	}
	
	/**
	 * The caller's headers map gets a Date entry on retry, so a map reused by the caller keeps it
	 * for later requests.
	 */
	public static InputStream getStream(String bucket, String object, Map<String, String> headers) {
		InputStream is = null;
		serverTime = null;
		try {
			InputStreamResponse response = oss.getObjectInputStream(bucket, object, headers);
			String errorMsg = response.getErrorMessage();
			if(errorMsg!=null) {
				// retry with the server's clock when the request time was rejected
				Pattern pattern = Pattern.compile("<ServerTime>(.*?)T(.*?)Z</ServerTime>");
				Matcher matcher = pattern.matcher(errorMsg);
				if(matcher.find()) {
					// Group 1 splits on '-' into year, month and day; group 2 splits on ':' into
					// hour, minute and seconds, and the int cast drops the fraction of a second.
					// The deprecated Date constructor takes years since 1900 and a zero-based
					// month, hence the adjustments.
					String[] date = matcher.group(1).split("-"), time = matcher.group(2).split(":");
					Date timestamp = new Date(Integer.parseInt(date[0]) - 1900, 
							Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]),
							Integer.parseInt(time[0]), Integer.parseInt(time[1]), (int)Double.parseDouble(time[2]));
					serverTime = getGMTTime(timestamp);
					headers.put("Date", serverTime);
					response = oss.getObjectInputStream(bucket, object, headers);
					errorMsg = response.getErrorMessage();
				}	
			}
			// Logs the final error text, or "null" when the request succeeded.
			Log.v("errorMsg," + object, "" + errorMsg);
			is = response.getInputStream();
		} catch (Exception e) {
			// On any exception the method returns null.
			e.printStackTrace();
		}
		return is;
	}
	
	public static String getString(String object) {
		return getString(defaultBucket, object);
	}
	
	public static String getString(String bucket, String object) {
		// Returns an empty string if reading the stream throws IOException.
		String s = "";
		try {
			InputStream is = getStream(bucket, object);
			s = Utils.inputStreamToString(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static List<String> getObjectList(String bucket, String prefix) throws Exception {
		List<String> objs = new ArrayList<String>();
		ListBucketResponse response = oss.listBucket(bucket, prefix, null, null, null);
		List<ObjectMeta> metas = response.getContents();
		for(ObjectMeta meta:metas) {
			objs.add(meta.getKey());
		}
		return objs;
	}
	
	private static String getGMTTime(Date date) {
		// English day and month names keep the header locale-independent; " GMT" is appended to
		// the formatted text.
		SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		cal.set(date.getYear(), date.getMonth(), date.getDay(), date.getHours(), date.getMinutes(), date.getSeconds());
		format.setCalendar(cal);
		return format.format(date) + " GMT";
	}
}
