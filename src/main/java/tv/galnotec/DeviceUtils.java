/*
 * Gathers facts about the set-top box it runs on and caches them in static fields: CPU id, machine
 * type, chip type, OS version string, build time and a registered device code. Hardware checks
 * read /proc/cpuinfo, the file /system/version.sys or system properties through getprop, and
 * several yes/no checks build on them. Examples are canUseHisplay (chip type plus build time),
 * isTq02 and isI6 (markers inside the OS version), and needPlayByVLC (a date taken from the OS
 * version). getDeviceCode first trusts a code kept in SharedPreferences and only asks a server,
 * keyed by the CPU id, when none is valid.
 */
package tv.galnotec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

import tv.galnotec.security.SecurityUtils;

/**
 * 辅助工具类
 * 
 * @ClassName: DeviceUtils
 */
public class DeviceUtils {
	public static final int DEVICE_A10S = 1;
	public static final int DEVICE_RK3066 = 2;
	public static final int DEVICE_A20 = 3;
	// 当前设备，1:A10s;2:RK3066;3:A20
	private static int CURRENT_DEVICE = -1;
	/**
	 * Lazy caches shared by all callers: null (or -1 for sBuildUTC) means not yet computed. Once a
	 * non-null value is stored it is returned for the rest of the process.
	 */
	private static String cpuid = null;
	private static String osVersion = null;
	private static Boolean isTq02 = null;
	private static String machineType = null;
	private static String sChipType = null;
    private static long sBuildUTC = -1;

	/**
	 * 获得本机 WiFi Mac 地址
	 */
	public static String getWifiMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// With no connection info there is no address to report, so callers must handle null.
		if (info == null) {
			return null;
		}
		return info.getMacAddress();
	}

	public static String getCPUID() {
		String res;
		// The first call asks SecurityUtils and every later call reuses that answer; a null answer
		// is not cached and is requested again.
		if (cpuid != null) {
			res = cpuid;
		} else {
			cpuid = SecurityUtils.getInstance().getCpuid();
			res = cpuid;
		}
		return res;
	}

	/**
	 * 获取设备注册码
	 * 
	 * @Title: getDeviceCode
	 * @return String
	 */
	public static String getDeviceCode(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("system", Context.MODE_PRIVATE);
		// The placeholder default never matches isDeviceId, so a fresh install always goes on to
		// server registration.
		String deviceCode = sharedPreferences.getString("deviceCode", "未知");
		// 判断是否是设备编号
		if (DeviceUtils.isDeviceId(deviceCode)) {
			// Stored codes keep their dashes, so "AB12-3456-7890" is returned as "AB1234567890".
			return deviceCode.replace("-", "");
		}
		try {
			// 本地没有有效编号时向服务器注册
			String url = "http://device.vendor.example/Live/DeviceRegister.aspx" + "?cpuid=" + getCPUID();
			String data = Utils.getHtml(url, 10);
			// "-1" is treated as a refusal, and any reply not in the device-id format is ignored
			// as well; in both cases the stored value or placeholder is returned.
			if (!data.equals("-1")) {
				if (DeviceUtils.isDeviceId(data)) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The raw dashed form is saved so that isDeviceId matches it on the next call
					// and the network step is skipped.
					editor.putString("deviceCode", data);//给文件写入内容
					editor.commit();//真正保存
					// 校验通过
					deviceCode = data.replace("-", "");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on network failure or an invalid reply, returning the unchanged stored value
		// (possibly the placeholder).
		return deviceCode;

	}

	/**
	 * 是否是设备编号
	 * 
	 * @param value
	 * @return
	 */
	private static boolean isDeviceId(String value) {
		// The ^ and $ anchors make find() act as a whole-string match: four word characters, then
		// two groups of four digits, separated by dashes.
		String expression = "^\\w{4}-\\d{4}-\\d{4}$";
		Pattern p = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(value);
		return m.find();
	}

	public static String getMachineType() {
		if (machineType == null) {
			machineType = SecurityUtils.getInstance().getMachineType();
		}
		return machineType;
	}

	/**
	 * 生成随机数
	 * 
	 * @Title: getRandom
	 * @return String
	 */
	@SuppressLint("DefaultLocale")
	public static String getRandom(int num) {
		String result = "";
		for (int j = 0; j < num; j++) {
			// Each position draws a digit; an even digit (0, 2, 4, 6, 8) is appended as-is and an
			// odd one is replaced by a random letter, giving roughly half digits and half letters.
			int readomWordNum = (int) (Math.random() * 10);// 0~9 随机生成0~9之间的一个数字
			char readomLetter = (char) (97 + (Math.random() * 26)); // 97 a 98 b .. a~z
			if (readomWordNum % 2 == 0) { // 判断是否是偶数
				result += readomWordNum;
			} else {
				result += String.valueOf(readomLetter);
			}
		}
		// Uppercasing affects only the letters. A num of zero or less yields an empty string.
		return result.toUpperCase();
	}

	/**
	 * 获取EncryptId
	 * @param encryptPwd
	 * @return
	 */
	public static String getEncryptId(byte[] encryptPwd) {
		String res = null;
		try {
			// On A10S hardware a null password short-circuits to null without calling
			// SecurityUtils; any exception also ends in null.
			if (getDeviceType() == DEVICE_A10S && encryptPwd == null) {
				res = null;
			}else{
				res = SecurityUtils.getInstance().getEncryptId(encryptPwd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取系统版本号，从/system/version.sys文件中读取
	 * 
	 * @return
	 */
	public static String getOSVersion() {
		String res = null;
		if (osVersion != null) {
			res = osVersion;
		} else {
			try {
				String path = "/system/version.sys";
				File file = new File(path);
				// A missing or unreadable file returns null without caching, so each later call
				// checks the file again.
				if (!(file.exists() && file.isFile() && file.canRead())) {
					return osVersion;
				}
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				osVersion = EncodingUtils.getString(buffer, "UTF-8");
				fis.close();
				// Only one trailing newline is removed, so a file ending in "\r\n" keeps its "\r".
				if (osVersion != null && osVersion.endsWith("\n")) {
					osVersion = osVersion.substring(0, osVersion.length() - 1);
				}
				res = osVersion;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * 获取当前设备类型：
	 * 
	 * 1:A10s;2:RK3066;3:A20
	 * 
	 * @return
	 */
	public static int getDeviceType() {
		int res;
		if (CURRENT_DEVICE != -1) {
			res = CURRENT_DEVICE;
		} else {
			// A10S is the fallback when the file cannot be read or the Hardware line matches
			// neither known chip.
			res = DEVICE_A10S;
			File f = new File("/proc/cpuinfo");
			try {
				FileReader fr = new FileReader(f);
				BufferedReader reader = new BufferedReader(fr, 8192);
				String line = "";
				String temp = "";
				while ((line = reader.readLine()) != null) {
					if (line.indexOf("Hardware") >= 0) {
						// For a line "Hardware : sun7i" this strips the label, then everything up
						// to the colon, leaving "sun7i".
						temp = line.replace("Hardware", "").trim();
						temp = temp.substring(temp.indexOf(":") + 1).trim();
						break;
					}
				}
				reader.close();
				fr.close();
				// Substring checks are done in order, so text containing "RK" wins before the
				// "sun7i" test is reached.
				if (temp.indexOf("RK") >= 0) {
					res = DEVICE_RK3066;
					return res;
				}
				if (temp.indexOf("sun7i") >= 0) {
					res = DEVICE_A20;
					return res;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public static boolean isTq02() {
		// The Boolean wrapper uses null as "not computed". If the OS version is unavailable on the
		// first call, false is cached permanently.
		if (isTq02 == null) {
			isTq02 = false;
			String osversion = DeviceUtils.getOSVersion();
			if (osversion != null && osversion.indexOf("tq02.wobo.") >= 0) {
				isTq02 = true;
			}
		}
		return isTq02.booleanValue();
	}

	/**
	 * 是否是I6设备
	 * 
	 * @Title: isI6
	 * @return boolean
	 */
	public static boolean isI6() {
		// Unlike isTq02, this check is not cached and reads the OS version (itself cached) on each
		// call.
		String osVersion = getOSVersion();
		if (osVersion != null && osVersion.indexOf("tq02.wobomagic.") >= 0) {
			return true;
		}
		return false;
	}

   @SuppressLint("SimpleDateFormat")
   public static boolean needPlayByVLC() {
        boolean needVlc = false;
        String osVersion = getOSVersion();
        // One exact version is always excluded and another is always included before any date
        // parsing.
        if (osVersion != null && !"tq02.wobo.130515".equals(osVersion)) {
            if ("tq02.wobo.130604".equalsIgnoreCase(osVersion)) {
                needVlc = true;
                return needVlc;
            }
            try {
                // 版本号末段为 yyMMdd 格式的日期
                String date = osVersion.substring(osVersion.lastIndexOf(".") + 1);
                String y = "20" + date.substring(0, 2);
                String m = date.substring(2, 4);
                String d = date.substring(4, 6);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = df.parse(y + "-" + m + "-" + d);
                Date d2 = df.parse("2013-05-29");
                // Only builds strictly before the cutoff day need VLC; the cutoff day itself does
                // not.
                if (d1.getTime() < d2.getTime()) {
                    needVlc = true;
                    return needVlc;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return needVlc;
    }

	private static final String PROP_CHIP = "ro.hardware";

	public static String getChipType() {
		if (sChipType == null) {
			String chipType = null;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(Runtime.getRuntime().exec("getprop " + PROP_CHIP).getInputStream()));
				chipType = reader.readLine();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sChipType = chipType;
		}
		return sChipType;
	}

	public static boolean canUseHisplay() {
		boolean canUse = false;
		String chipType = getChipType();
		if (!TextUtils.isEmpty(chipType)) {
			// Lowercasing lets "SUN7I" and "RK30" match the same rules as their lowercase forms.
			chipType = chipType.toLowerCase();
			if ("sun7i".equals(chipType)) {
				canUse = true;
			} else if ("sun5i".equals(chipType)) {
				// Older chips qualify only when the firmware build time is after their own cutoff.
				canUse = isBuildAfterDate("2013-09-12");
			} else if (chipType.startsWith("rk")) {
				canUse = isBuildAfterDate("2013-10-08");
			}
		}
		return canUse;
	}

	public static boolean isBuildAfterDate(String date) {
		boolean after = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The build time is read once; a failed read stores 0, which is not below zero, so it
			// is never retried and every later comparison is false.
			if (sBuildUTC < 0) {
				sBuildUTC = getBuildDataUTC();
			}
			Date baseDate = df.parse(date);
			// The comparison is strict, and the cutoff parses to local midnight, so a build at
			// that exact instant counts as not after.
			if (sBuildUTC > baseDate.getTime()) {
				after = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return after;
	}

	private static final String PROP_DATE_UTC = "ro.build.date.utc";

	//获取UTC格式的build日期
	public static long getBuildDataUTC() {
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(Runtime.getRuntime().exec("getprop " + PROP_DATE_UTC).getInputStream()));
			String buildDate = reader.readLine();
			reader.close();
			if (!TextUtils.isEmpty(buildDate)) {
				// The property holds seconds since the epoch; multiplying by 1000 gives
				// milliseconds to match Date.getTime(), e.g. 1400000000 becomes 1400000000000.
				return Long.valueOf(buildDate) * 1000L;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
