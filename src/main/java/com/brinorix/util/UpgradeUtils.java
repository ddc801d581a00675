/*
 * Downloads and installs updates in two separate flows. The plugin flow reads bucket, config
 * object and target path from the bundled version.xml, compares the local addon.xml version with
 * the remote config, and on a difference wipes the plugin directory and downloads every listed
 * object into it. The app flows fetch a JSON array of package entries and stop if the installed
 * version already matches. Otherwise they download an APK into the app's files directory, make it
 * world-readable and hand it to PackageUtils.installApp. All plugin state lives in static fields
 * that getConfigObject and getVersion fill before checkUpgrade reads them.
 */
package com.brinorix.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.galnotec.Utils;
import tv.galnotec.app.BaseUpgradeActivity;
import tv.galnotec.content.PackageUtils;
import tv.galnotec.net.HttpClientThread;

/**
 * 升级工具类
 * 
 */
public class UpgradeUtils {

    /**
     * Default bucket; getConfigObject replaces it with the bucket attribute from version.xml.
     */
    private static String bucket = "tvboxtest"; // aliyun bucket
    /**
     * Stays null until version.xml has been read, so it also marks whether getConfigObject still
     * needs to load.
     */
    private static String configObject; // aliyun的文件
    /**
     * Used as a plain string prefix (path + fileName), so the configured value needs a trailing
     * separator.
     */
    private static String path; // 插件解压到的路径
    /**
     * Empty when no local addon.xml exists or it has no version; needUpgrade treats empty as
     * always outdated.
     */
    private static String version; // 当前版本号

    public static String domain;

    public UpgradeUtils() {

    }

    public static void upgradePlugin(final Context context) {
        // Runs the whole check on a new thread so network and file work never block the caller;
        // the method returns at once and errors are only printed.
        Thread t = new Thread() {
            public void run() {
                try {
                    checkUpgrade(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    public static void checkUpgrade(Context context) throws Exception {
        // Order matters: getConfigObject sets path, bucket and configObject, which getVersion and
        // the remote fetch below read.
        getConfigObject(context);
        getVersion();
        InputStream is = OSSUtils.getStream(bucket, configObject);
        // One pull parser is shared by needUpgrade and getList, so the addon tag is consumed first
        // and only object tags after it in the remote document are collected.
        XmlParser parser = new XmlParser(is);

        // 最新版本与当前版本一致，不更新
        if (!needUpgrade(parser)) {
            is.close();
            return;
        }
        File file = new File(path);

        // 如果存在这个文件夹就先删除
        if (file.exists()) {
            // Clears the old plugin so files dropped from the new list don't linger beside the
            // downloaded ones.
            deleteDir(file);
        }

        boolean ok = true;

        List<Map<String, String>> objects = parser.getList("object");
        is.close();
        for (Map<String, String> object : objects) {
            String fileName = object.get("name");
            if (fileName.indexOf("/") > -1) {
                // Only the last path segment is kept, e.g. object "plugin/v3/a.jar" is saved as
                // path + "a.jar", so all objects land flat in one directory.
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            }
            boolean downloaded = OSSUtils.Download(bucket, object.get("name"), path + fileName);
            if (!downloaded) {
                ok = false;
                // Stops at the first failed object; the remaining objects are not attempted.
                break;
            }
        }


        if (!ok) {
            // A partial download is removed entirely, leaving no plugin directory rather than a
            // mixed set; getVersion then yields empty and the next check downloads again.
            deleteDir(new File(path));
        }
    }


    
    private static boolean needUpgrade(XmlParser parser) {
        String jarPath = path + "tv.galnotec.plugin.jar";
        File file = new File(jarPath);

        // False only when the plugin jar exists, a local version is known and it equals the remote
        // addon version; e.g. local "1.4" and remote "1.4" with the jar present skips the update,
        // while a missing jar forces one even if the versions match.
        return !(file.exists() && !"".equals(version) && version.equals(parser
                .getAttribute("addon", "version")));
    }   

    
    public static boolean deleteDir(File dir) { 
        
		Log.v("UpgradeUtils","ExtractRealUrl deleteDir");
        // Children are deleted depth-first because File.delete fails on a non-empty directory; the
        // first child that can't be removed aborts the walk and returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
       return dir.delete();
    }
   
    
    private static void getConfigObject(Context context) {
        if (configObject == null) {
            try {
                InputStream is = context.getAssets().open("version.xml");
                XmlParser parser = new XmlParser(is);
                Map<String, String> attrs = parser.getAttributes("plugin");
                // Attributes missing from version.xml come back as null from the map and overwrite
                // the defaults.
                bucket = attrs.get("bucket");
                configObject = attrs.get("object");
                path = attrs.get("path");
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    

    private static void getVersion() {
        // Reset on every call so a removed addon.xml is seen as no version.
        version = "";
        try {
            String addonPath = path + "addon.xml";
            File addonFile = new File(addonPath);
            if (!addonFile.exists()) {
                version = "";
            } else {
                InputStream is = new FileInputStream(addonPath);
                XmlParser parser = new XmlParser(is);
                version = parser.getAttribute("addon", "version");
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateApp(final Context context) {
        String configUrl = "http://ott.tvstore.example/download/otaupdate/otaupdate.json";
        Log.d("upgradeutils", "configUrl:" + configUrl);

        // The anonymous subclass only overrides handleJson; whatever JSON text it receives goes to
        // updateOtaApp, and any parse or install exception is printed and dropped.
        new HttpClientThread(configUrl) {
            @Override
            public void handleJson(String json) {
                try {

                    UpgradeUtils.updateOtaApp(context, json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private static void updateOtaApp(Context context, String json) throws JSONException {

        String packageName = "com.yf.tvboxotaupdate";
        String filePath = context.getFilesDir() + "/" + "tvboxotaupdate" + ".apk";
        Log.d("upgradeutil", "filepath:" + filePath);
        // Removes an earlier download so the new file is written fresh.
        if (new File(filePath).exists()) {
            new File(filePath).delete();
        }
        String appVersion = Utils.getVersionName(context, packageName);
        JSONTokener jsonParser = new JSONTokener(json);
        JSONArray packageArr = (JSONArray) jsonParser.nextValue();
        JSONArray resources = null;
        // Any entry whose version equals the installed one ends the update; otherwise resources
        // ends up holding the last entry's list.
        for (int i = 0; i < packageArr.length(); i++) {
            JSONObject packageObject = packageArr.getJSONObject(i);
            if (appVersion.equals(packageObject.getString("version"))) {
                Log.d("upgradeutils", "version ===");
                return;
            }
            resources = packageObject.getJSONArray("resources");
        }
        for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            String url = resource.getString("url");
            // Entries flagged plugin "1" have their URL rewritten by Utils.getPluginUrl; if that
            // throws, the original URL is still tried.
            if ("1".equals(resource.getString("plugin"))) {
                try {
                    url = Utils.getPluginUrl(url);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // Resources are tried in order until one downloads; "&amp;" is unescaped first because
            // URLs may arrive XML-escaped, and mode 0644 lets other processes read the file from
            // this app's private directory.
            if (Utils.downloadFile(url.replace("&amp;", "&"), filePath)) {
                Utils.setPermissions(context, new File(filePath).getAbsolutePath(), 0644);
                PackageUtils.installApp(context, null, packageName, filePath);
                break;
            }
        }
        // Logged even when no resource downloaded.
        Log.d("upgradeutils", "upgrade ok");
    }

    private static void updateApp(Context context, String json) throws JSONException {

        String packageName = "com.brinorix.tvboxupdate";
        String filePath = context.getFilesDir() + "/" + "tvboxupdate" + ".apk";
        if (new File(filePath).exists()) {
            new File(filePath).delete();
        }
        String appVersion = Utils.getVersionName(context, packageName);
        JSONTokener jsonParser = new JSONTokener(json);
        JSONArray packageArr = (JSONArray) jsonParser.nextValue();
        JSONArray resources = null;
        for (int i = 0; i < packageArr.length(); i++) {
            JSONObject packageObject = packageArr.getJSONObject(i);
            // Only entries for this package with type "live" count; when several match, the last
            // one's resources are used.
            if (packageName.equals(packageObject.getString("package"))
                    && "live".equals(packageObject.getString("type"))) {
                if (appVersion.equals(packageObject.getString("version"))) {
                    return;
                }
                resources = packageObject.getJSONArray("resources");
            }
        }
        for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            String url = resource.getString("url");
            if ("1".equals(resource.getString("plugin"))) {
                try {
                    url = Utils.getPluginUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (Utils.downloadFile(url.replace("&amp;", "&"), filePath)) {
                Utils.setPermissions(context, new File(filePath).getAbsolutePath(), 0644);
                PackageUtils.installApp(context, null, packageName, filePath);
                break;
            }
        }

    }

    private static void updateAppEx(Context context) throws JSONException {
        String packageName = "com.brinorix.tvboxupdate";
        String appBucket = BaseUpgradeActivity.getBucket(context);
        Log.v("updateAppEx", appBucket);
        String appConfigObject = "tvboxupdate/com.brinorix.tvboxupdate.json";
        String filePath = context.getFilesDir() + "/" + "tvboxupdate" + ".apk";
        if (new File(filePath).exists()) {
            new File(filePath).delete();
        }
        String appVersion = Utils.getVersionName(context, packageName);
        // A null result skips the update entirely.
        String json = OSSUtils.getString(appBucket, appConfigObject);
        if (json != null) {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONArray arr = (JSONArray) jsonParser.nextValue();
            String appObject = "";
            for (int i = 0; i < arr.length(); i++) {
                // Each live entry overwrites appObject, so the last live entry's path is
                // downloaded unless one of them matches the installed version, which returns at
                // once.
                if ("live".equals(arr.getJSONObject(i).getString("type"))) {
                    appObject = arr.getJSONObject(i).getString("path");
                    Log.v("updateAppEx",appVersion+","+arr.getJSONObject(i).getString("version"));
                    if(appVersion.equals(arr.getJSONObject(i).getString("version")))
                    {                    
                    	return;
                    }
                }
            }
            Log.v("updateAppEx",appBucket+","+appObject);
            
            // Unlike the other flows this downloads straight from the bucket, with no URL
            // resolution and a single attempt.
            if (OSSUtils.Download(appBucket, appObject, filePath)) {
                Utils.setPermissions(context, new File(filePath).getAbsolutePath(), 0644);
                PackageUtils.installApp(context, null, packageName, filePath);
            }

        }
    }
}
