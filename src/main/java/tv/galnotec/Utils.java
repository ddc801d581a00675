package tv.galnotec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.FileUtils;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 常用工具方法
 */
public class Utils {

	// downloadFile has no timeout argument; this one is used for it
	private static final int DOWNLOAD_TIMEOUT = 30;

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前应用的版本名
	 */
	public static String getVersionName(Context context) {
		return tv.galnotec.upload.Utils.getVersionName(context);
	}

	/**
	 * 某应用的版本名，未安装时为""
	 */
	public static String getVersionName(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null && pi.versionName != null)
				return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * 某应用的版本号，未安装时为-1
	 */
	public static int getVersionCode(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null)
				return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return -1;
	}

	/**
	 * 取网页内容(UTF-8)，timeout单位为秒
	 */
	public static String getHtml(String url, int timeout) throws IOException {
		return new String(getBytes(url, timeout), "UTF-8");
	}

	/**
	 * 取网页内容的字节，timeout单位为秒
	 */
	public static byte[] getBytes(String url, int timeout) throws IOException {
		HttpURLConnection conn = openConnection(url, timeout);
		try {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(is, out);
			is.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载文件，整个内容保存后返回true
	 */
	public static boolean downloadFile(String url, String path) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, DOWNLOAD_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			long length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream out = new FileOutputStream(path);
			long total;
			try {
				total = copy(is, out);
			} finally {
				out.close();
				is.close();
			}
			// a body cut short is not a download
			return length < 0 || total == length;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 取网络图片，失败时为null
	 */
	public static Bitmap getHttpBitmap(String url, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, timeout);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 取本地图片，失败时为null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 32位小写md5
	 */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * len为16时取32位md5的中间16位(8-24)
	 */
	public static String md5(String s, int len) {
		String md5 = md5(s);
		if (len == 16)
			return md5.substring(8, 24);
		return md5;
	}

	public static String toBase64String(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 文件大小转为B/K/M/G
	 */
	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024)
			return size + "B";
		else if (size < 1024L * 1024)
			return df.format(size / 1024.0) + "K";
		else if (size < 1024L * 1024 * 1024)
			return df.format(size / (1024.0 * 1024)) + "M";
		else
			return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * 路径所在文件系统的可用字节数
	 */
	public static long getAvailableStore(String path) {
		return new File(path).getUsableSpace();
	}

	public static void setPreferenceTime(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putLong(key, System.currentTimeMillis()).commit();
	}

	/**
	 * 距setPreferenceTime的毫秒数，未设置时为0
	 */
	public static long getPreferenceTimeSpan(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long time = sp.getLong(key, 0);
		if (time == 0)
			return 0;
		return System.currentTimeMillis() - time;
	}

	/**
	 * 按系统版本号的前两段选升级配置文件
	 */
	public static String getUpdateConfigUrl() {
		String url = Config.UPDATE_CONFIG_URL;
		String osVersion = DeviceUtils.getOSVersion();
		if (osVersion != null) {
			String[] parts = osVersion.split("\\.");
			if (parts.length >= 2) {
				String name = Config.UPDATE_CONFIG_DATA.get(parts[0] + "." + parts[1]);
				if (name != null)
					url = url.substring(0, url.lastIndexOf("/") + 1) + name;
			}
		}
		return url;
	}

	/**
	 * 相对地址按插件域名补全
	 */
	public static String getPluginUrl(String url) throws MalformedURLException {
		return new URL(new URL(Config.PLUGIN_DOMAIN), url).toString();
	}

	public static void setPermissions(Context context, String path, int mode) {
		FileUtils.setPermissions(path, mode, context.getApplicationInfo().uid, -1);
	}

	public static String getDomain() {
		return Config.WOBO_DEFAULT_DOMAIN;
	}

	private static HttpURLConnection openConnection(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout * 1000);
		conn.setReadTimeout(timeout * 1000);
		return conn;
	}

	private static long copy(InputStream is, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
			total += len;
		}
		return total;
	}
}
