/*
 * Holds constants shared across the app: the bundled config asset name, SharedPreferences keys,
 * default server locations, version-type values, and a map from device model to the update config
 * file it should fetch. Non-final fields are plain public statics that any code can reassign.
 */
package tv.galnotec;

import java.util.HashMap;
import java.util.Map;

public class Config {

    /**
     * The same asset that UpgradeUtils.getConfigObject opens directly by name.
     */
    public static final String CONFIG_ASSETS_FILE = "version.xml";

    public static final String SP_WOBO_DOMAIN = "wobodomain";
    public static final String SP_ALIYUN_BUCKET = "bucket";
    public static String WOBO_DEFAULT_DOMAIN = "http://service.boxmaker.example/";

    public static final String TVBOX_DOMAIN = "http://box.tvstore.example/";

    public static String UPDATE_CONFIG_URL = "http://ott.tvstore.example/apkupdata/packages.json";
    public static String ALIYUN_BUCKET = "tvbox";
    public static String ALIYUN_CONFIG_OBJECT = "config/packages.json";
    public static String DATA_VERSION_CODE = "5";

    public static final String SP_VERSION_TYPE = "versiontype";
    /**
     * Values stored under SP_VERSION_TYPE; "live" is also the type UpgradeUtils matches in its
     * update entries.
     */
    public static final String VERSION_TYPE_LIVE = "live";
    public static final String VERSION_TYPE_BETA = "beta";

    public static final String PLUGIN_DOMAIN = "http://ott.tvstore.example/";

    /**
     * Filled once by the static block below when the class loads.
     */
    public static Map<String, String> UPDATE_CONFIG_DATA = new HashMap<String, String>();

    static {
        // Model identifiers map to config file names, and several models share one file; e.g. both
        // "tq02.wobo" and "tq02.woboi5s" read packages.json.
        UPDATE_CONFIG_DATA.put("tq02.wobo", "packages.json");
        UPDATE_CONFIG_DATA.put("tq02.woboi5s", "packages.json");
        UPDATE_CONFIG_DATA.put("tr02.woboi5d", "tr02.woboi5d.json");
        UPDATE_CONFIG_DATA.put("tr07.woboi7", "tr07.woboi7.json");
        UPDATE_CONFIG_DATA.put("tq12.woboq5", "tq12.woboq5.json");

        UPDATE_CONFIG_DATA.put("tr02.woboq5d", "tr02.woboq5d.json");
        UPDATE_CONFIG_DATA.put("tr06.woboq7", "tr06.woboq7.json");

        UPDATE_CONFIG_DATA.put("tq02.wobomagic", "wobomagic.json");
        UPDATE_CONFIG_DATA.put("tr02.wobomagicd", "wobomagic.json");
    }

    public static final String SP_UPDATE_CONFIG = "TVBoxUpdateConfig";

    public static final String REMOTE_CONFIG_URL = "http://www.boxsite.example/config.html";

    public static final String APP_UPDATE_ACTION = "yf.intent.action.service.check";
}
