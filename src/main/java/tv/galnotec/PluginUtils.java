package tv.galnotec;

import com.brinorix.util.UpgradeUtils;

import tv.galnotec.app.WoboApplication;

/**
 * 插件检查
 */
public class PluginUtils {

	/**
	 * Starts the plugin download on its own thread and returns at once.
	 */
	public void checkPlugin() {
		UpgradeUtils.upgradePlugin(WoboApplication.getAppContext());
	}
}
