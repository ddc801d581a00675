/*
 * Builds the skin URL, putting the OS version, or a fixed fallback when null, in os.
 */
package tv.galnotec;

public class ThemeUtils {
	// / 获取主题资源
	public static String getThemeUrl() {
		String osVersion = DeviceUtils.getOSVersion();
		return "http://skins.example/skin/skin.aspx?os=" + (osVersion == null ? "tq02"
				: osVersion) + "&iswallpaper=false";
	}
}
