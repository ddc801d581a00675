/*
 * Resolves a play link into playable stream details by running code from a separately downloaded
 * plugin jar. The jar is loaded with DexClassLoader from the app's files directory. If loading
 * fails, PluginUtils is asked to check the plugin, and loading is retried after a pause. A method
 * named getPlayList is then called through reflection and its JSON reply is turned into a
 * RealUrlInfo. Only a plugin that cannot be loaded raises TVBoxException; later failures yield
 * null.
 */
package tv.galnotec;

import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.galnotec.app.WoboApplication;
import tv.galnotec.model.RealUrlInfo;

/**
 *  解析播放列表
 * @ClassName: ExtractRealUrl 
 */
public class ExtractRealUrl {

	private static final String TAG = "ExtractRealUrl";
	private static final String JAR_NAME = "tv.galnotec.plugin.jar";
	private static final String pkgName = "tv.galnotec.plugin";
	private static final String clsName = "UrlResolution";
	private static final String interfaceName = "getPlayList";
	private String jarPath;
	
	public ExtractRealUrl() {
		// ＝＝获取插件代码＝＝
		String pluginPath = WoboApplication.getAppContext().getFilesDir().getAbsolutePath();
		// Resolves to <files dir>/plugin/<package name>/<jar name>, the place the plugin is
		// expected to be stored.
		jarPath = pluginPath + "/plugin/" + pkgName + "/" + JAR_NAME;
	}
	
	//调用插件方法
	public RealUrlInfo getPlayInfo(String redirectJsonUrl, String definition) throws TVBoxException {
		return getPlayInfo(redirectJsonUrl,definition, null);
	}
	
	public RealUrlInfo getPlayInfo(String redirectJsonUrl, String definition, String language) throws TVBoxException {
		Log.d(TAG, "getPlayInfo");
		RealUrlInfo p;
		Class c;
		String json = null;
		c = loadClass();
		// Can block the calling thread for about three seconds while the plugin is checked and
		// reloaded.
		c = tryLoadClass(c);
		if (c == null) {
			throw new TVBoxException("加载插件失败！");
		}
		p = new RealUrlInfo();
		try {
			// A status other than "ok" still returns a RealUrlInfo with only the status set, while
			// a malformed reply gives null.
			json = parseJson(c, redirectJsonUrl, definition, language);
			p = getPlayList4Json(json);
		} catch (InvocationTargetException e) {
			// Failures during invocation or parsing are swallowed, so callers must handle null
			// separately from the thrown load failure.
			p = null;
			e.printStackTrace();
		} catch (Exception e) {
			p = null;
			e.printStackTrace();
		} catch (Throwable e) {
			p = null;
			e.printStackTrace();
		}
		Log.d(TAG, "getPlayInfo, end");
		return p;
	}
	
	// 优先调用带系统版本号的四参数接口，不存在时退回三参数接口
	private String parseJson(Class c, String redirectJsonUrl, String definition, String language) throws InvocationTargetException, Exception {
		Method action;
		// A fresh plugin instance is created per request through its no-argument constructor.
		Object plugin = c.newInstance();
		String json = null;
		Class[] params = getParams(4);
		try {
				action = c.getMethod(interfaceName, params);
				// The four-String form also passes the OS version, which may be null.
				json = (String) action.invoke(plugin, redirectJsonUrl, definition, language, DeviceUtils.getOSVersion());
		} catch (NoSuchMethodException e) {
			// Plugins without the four-argument method fall back to the three-String form and lose
			// the OS version.
			params = getParams(3);
			action = c.getMethod(interfaceName, params);
			json = (String) action.invoke(plugin, redirectJsonUrl, definition, language);
		}
		return json;
	}
	
	private Class[] getParams(int paramsNum) {
		Class[] params = new Class[paramsNum];
		for (int i = 0 ; i < paramsNum; i++) {
			params[i] = String.class;
		}
		return params;
	}
	
	private Class loadClass() {
		Class c = null;
		try {
			File file = new File(jarPath);		
			// The jar's own folder doubles as the optimized dex output directory. The parent
			// loader is the system loader's parent, so the plugin does not resolve classes through
			// the app's own class loader.
			DexClassLoader loader = new DexClassLoader(file.toString(), file.getParentFile().getAbsolutePath(), null,
					ClassLoader.getSystemClassLoader().getParent());
			try {
				c = loader.loadClass(pkgName + "." + clsName);
			} catch (ClassNotFoundException e) {
				Log.d(TAG, "load jar failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
		
	}
	
	private Class tryLoadClass(Class c) {
		if (c == null) {
			if (c == null) {
				try {
					//检查插件，等待后重新加载
					PluginUtils pluginUtils = new PluginUtils();
					pluginUtils.checkPlugin();
					// The fixed pause gives the plugin check time to act before the one reload
					// attempt.
					Thread.sleep(3000);
					c = loadClass();
				} catch (Exception e) {
					e.printStackTrace();
				}
		   }
		}
		return c;
	}
	
	/**
	 * 解析json返回RealUrlInfo
	 * 
	 * @param json
	 * @return
	 */
	private RealUrlInfo getPlayList4Json(String json){
		JSONTokener jsonParser = new JSONTokener(json);
		RealUrlInfo p = new RealUrlInfo();
		JSONObject command;
		try {
			command = (JSONObject) jsonParser.nextValue();
			String status = command.getString("status");
			p.setStatus(status);
			if (!status.equalsIgnoreCase("ok")){
				return p;
			}
			if (command.has("playlist")) {
				JSONArray arrPlayList = command.getJSONArray("playlist");
				p.setPlayList(getList(arrPlayList));
			}
			
			if (command.has("formatlist")) {
				JSONArray arrFormatList = command.getJSONArray("formatlist");
				p.setFormatList(getList(arrFormatList));
			}
			
			if (command.has("totaltime")) {
				try {
					// A totaltime that cannot be read as an int becomes 0 instead of failing the
					// whole parse.
					p.setTotaltime(command.getInt("totaltime"));
				} catch (Exception e) {
					p.setTotaltime(0);
				}
			}
			if (command.has("userAgent")) {
				p.setUserAgent(command.getString("userAgent"));
			}

			if (command.has("languagelist")) {
				JSONArray arrLanguageList = command.getJSONArray("languagelist");
				p.setLanguageList(getList(arrLanguageList));
			}
			
			if (command.has("line")) {
				p.setLine(command.getString("line"));
			}
			
			// This runs for every "ok" reply and may store null when the list is absent or empty.
			p.setDurationList(getDurationList(command));
		} catch (Exception e) {
			p = null;
			e.printStackTrace();
		}
		return p;
	}

	private List<String> getList(JSONArray arr) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i< arr.length(); i++) {
			// Null entries are skipped and repeats dropped while keeping first-seen order, so
			// ["a", null, "b", "a"] becomes [a, b].
			if (!arr.isNull(i)) {
				String s = arr.getString(i);
				if (!list.contains(s)) {
					list.add(s);
				}
			}
		}
		return list;
	}

	private List<String> getDurationList(JSONObject command) {
		if (!command.has("durationList")) {
			return null;
		}
		try {
			JSONArray arrDuration = command.getJSONArray("durationList");
			int length = arrDuration.length();
			// Unlike getList, duration entries keep duplicates and order one-to-one, and an empty
			// array is reported as null.
			if (length <= 0) {
				return null;
			}
			List<String> list = new ArrayList<String>(length);
			for (int i = 0; i< length; i++) {
				list.add(arrDuration.getString(i));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
