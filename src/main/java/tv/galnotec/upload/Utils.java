/*
 * Gathers device and app identity strings and timing helpers for upload reports. It reads a CPU
 * serial from /proc/cpuinfo, an OS version from a system file, the app's version name through
 * PackageManager, and a plugin version from shared preferences. Timestamps are formatted to
 * milliseconds, and getTimeSpan parses two such strings back to measure the gap between them.
 * UploadReason lists report outcomes, and getReason maps each to a display label. The public
 * static fields are shared mutable state, and of these only JarVersion is assigned here, by
 * getJarVersion.
 */
package tv.galnotec.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class Utils {

	/**
	 * Shared report values with no synchronization; callers fill them and read them directly.
	 */
	public static String CPUID;
	public static String OS_VERSION;
	public static String APK_VERSION;
	public static String JarVersion;

	public static String TYPE;
	public static String SPEED;

	/**
	 * 获取CPU序列号
	 * */
	public static String getCPUID() {
		// The first line containing "Serial" anywhere wins; for example "Serial\t: 0000abcd"
		// becomes "0000abcd" once the key is removed and the text after the colon is kept.
		String key = "Serial";
		String cpuid = null;
		File file = new File("/proc/cpuinfo");
		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr, 8192);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.indexOf(key) >= 0) {
					cpuid = line.replace(key, "").trim();
					// With no colon, indexOf gives -1 and substring(0) keeps the whole trimmed
					// remainder.
					cpuid = cpuid.substring(cpuid.indexOf(":") + 1).trim();
					break;
				}
			}
			br.close();
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the file is missing, reading fails, or no line matches.
		return cpuid;
	}

	/**
	 * 获取操作系统版本号
	 * */
	public static String getOSVersion() {
		String path = "/system/version.sys";
		try {
			File file = new File(path);
			if (file.exists() && file.isFile() && file.canRead()) {
				FileInputStream fins = new FileInputStream(file);
				// The buffer is sized from available() and filled by a single read call.
				byte[] buffer = new byte[fins.available()];
				fins.read(buffer);
				String data = EncodingUtils.getString(buffer, "UTF-8");
				fins.close();
				// Only one trailing "\n" is stripped, so a "\r\n" ending keeps its "\r".
				if (data != null && data.endsWith("\n")) {
					data = data.substring(0, data.length() - 1);
				}
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the path is absent, is not a readable regular file, or reading throws.
		return null;
	}

	/**
	 * 取得手机中某程序的版本号
	 */
	public static String getVersionName(Context c) {
		// Gives "" rather than null when the lookup throws or versionName is null or empty.
		String version = "";
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			if (pi != null && pi.versionName != null && pi.versionName.length() > 0) {
				version = pi.versionName;
			}
		} catch (Exception e) {
		}

		return version;

	}

	/**
	 * 获取插件版本号
	 * 
	 * @param context
	 * */
	public static String getJarVersion(Context context) {
		String pkgName = context.getPackageName();
		// Only these two package names read "jarVersion" from the private "system" preferences,
		// and every other package gets "". Either way, the static JarVersion is overwritten.
		if(pkgName.equals("com.brinorix.tvbox.plugin")||pkgName.equals("tv.galnotec.live")){
			JarVersion = context.getSharedPreferences("system", Context.MODE_PRIVATE).getString("jarVersion", "");
		}else{
			JarVersion = "";
		}
		return JarVersion;
	}
	
	
	public enum UploadReason {
		REASON_DEFAULT,						//默认
		REASON_PLAY_OK,						//正常播放
		REASON_PLAY_ERROR,					//播放出错
		REASON_PLAY_TIMEOUT,				//播放超时
		REASON_AD_PLAY_OK,					//广告正常
		REASON_AD_PLAY_ERROR,				//广告播放错误	
		REASON_EXCEPTION_EXIT,				//非正常退出	
		REASON_GETURL_ERROR,				//获得url错误
		REASON_GETURL_TIMEOUT,				//获得url超时
		REASON_SYSTEM_ERROR,				//系统错误
		REASON_OTHER,
	}
	
	public static String getCurrentTime() {
		// getTimeSpan parses with this same pattern, so the two must stay identical.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		return df.format(new Date());
	}
	
	public static int getTimeSpan(String start, String end){
		int ret = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		try{
			Date d1 = df.parse(start);
			Date d2 = df.parse(end);
			// For example, "10:00:00 250" and "10:00:01 100" on the same day give 850 ms, and an
			// end earlier than the start gives a negative result.
			long diff = d2.getTime() - d1.getTime();
			// Spans beyond Integer.MAX_VALUE ms (about 24.8 days) wrap around in the cast, and a
			// parse failure leaves 0.
			ret = (int)diff;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getReason(UploadReason reason){
		String s = "";
		// A null reason yields an empty label.
		if(reason==null)
			return s;
		
		try{
			switch (reason) {
			case REASON_PLAY_OK:
				s = "正常播放";
				break;
				
			case REASON_PLAY_ERROR:
				s = "视频不能够播放";
				break;
				
			case REASON_PLAY_TIMEOUT:
				s = "视频播放超时";
				break;
				
			case REASON_EXCEPTION_EXIT:
				s = "视频播放非正常退出";
				break;
				
			case REASON_AD_PLAY_OK:
				s = "广告正常播放";
				break;
				
			case REASON_AD_PLAY_ERROR:
				s = "广告不能够播放";
				break;
				
			case REASON_GETURL_ERROR:
				s = "插件解析错误";
				break;
				
			case REASON_GETURL_TIMEOUT:
				s = "解析插件超时";
				break;
				
			case REASON_SYSTEM_ERROR:
				s = "系统异常";
				break;
				
			case REASON_OTHER:
				s = "其它";
				break;
				
			// REASON_DEFAULT lands here and keeps the empty label.
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return s;
	}
}
