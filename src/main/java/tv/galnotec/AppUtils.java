/*
 * Builds the launcher's app list and handles related device features. getAllApp queries
 * MAIN/LAUNCHER activities sorted by label, refreshes the default and special package lists kept
 * in fields, and drops filtered packages and activities; isSpecialApp and isMustAddApp read those
 * fields, so they work only after getAllApp has run. Per-type app ids are cached in the "app"
 * SharedPreferences as one string of "@"-terminated entries. The static helpers read a child-lock
 * state and target from a content provider, launch the lock or an uninstall screen, build the
 * long-press menu, and classify market apps by their supported input devices.
 */
package tv.galnotec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.galnotec.model.AppInfo;
import tv.galnotec.view.WoboToast;

public class AppUtils {
    
    /**
     * Return values of needShowWoboFlag: 0 for packages unknown to the market, 1 when the market
     * lists the remote as a supported device, 2 otherwise.
     */
    public static int system_apk = 0;
    public static int market_apk_need_remote = 1;
    public static int market_apk_not_remote = 2;
    /**
     * Name of the SharedPreferences file holding the cached id strings.
     */
    private final String sharedName = "app";
    /**
     * Filled by getAllApp; null until it has run.
     */
    private List<String> listDefaultApp;
    private List<String> listSpecialApp;
    
	public AppUtils(){

	       
	}
	
	/**
	 * 添加app到缓存
	 * @param context
	 * @param uniqueId
	 * @param type
	 */
	public void writeApp2Cache(Context context,String uniqueId,String type)
	{
	    SharedPreferences preferences =  context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
	    // Appends without a duplicate check: starting from "", adding "a", then "b", then "a"
	    // stores "a@b@a@".
	    String app = preferences.getString(type, "");
	    app += uniqueId + "@";
	    
	    SharedPreferences.Editor editor = preferences.edit(); 
        editor.remove(type);
	    editor.putString(type,app);
	    // commit writes synchronously; its result is ignored.
	    editor.commit();
	}
	
	/**
     * 从缓存中删除app
     * @param context
     * @param uniqueId
     * @param type
     */
    public void deleteApp2Cache(Context context,String uniqueId,String type)
    {
        SharedPreferences preferences =  context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        String app = preferences.getString(type, "");
        // 只删除完整的条目，不删除以该 id 结尾的其他条目
        app = app.replaceAll("(?<=^|@)" + Pattern.quote(uniqueId) + "@", "");
        
        SharedPreferences.Editor editor = preferences.edit(); 
        editor.remove(type);
        editor.putString(type,app);
        editor.commit();
    }

	
	/**
     * 获取所有的app
     * 
     * @return
     */
    public List<AppInfo> getAllApp(PackageManager pm){
        List<ResolveInfo> listAllApp = loadAllApp(pm);
        
        // Rebuilt on every call and stored in fields for isSpecialApp and isMustAddApp.
        listDefaultApp = getDefaultApp();
        listSpecialApp = getSpecialApp();
        
        List<AppInfo> list = new ArrayList<AppInfo>();
        
        if (listAllApp != null) {
            AppInfo appInfo;
            ResolveInfo app;
            for (int i = 0; i < listAllApp.size(); i++) {
                app = listAllApp.get(i);
                appInfo = new AppInfo();
                appInfo.setAppIcon(app.loadIcon(pm));
                appInfo.setAppLabel(app.loadLabel(pm).toString());
                appInfo.setPkgName(app.activityInfo.packageName);
                appInfo.setActivityName(app.activityInfo.name);
                
                // List entries are lowercase and the check lowercases the package, so matching
                // ignores case.
                if (isSpecialApp(app.activityInfo.packageName))
                {
                    //过滤掉特殊的app
                    continue;
                }
                
                // targetActivity is set only for activity aliases, so this drops launcher aliases
                // that point at the listed camera activity.
                if (isSpecialTargetActivity(app.activityInfo.targetActivity))
                {
                    //过滤掉特殊的app
                    continue;
                }
                
                list.add(appInfo);
            }
        }
        
        return list;
    }
    
    //判断是否是系统软件
    private boolean isSystemApp(int appFlags,String packageName)
    {
        // A system-flagged package counts as system unless it is in listDefaultApp, which
        // getAllApp must have filled first.
        if (((appFlags & ApplicationInfo.FLAG_SYSTEM) != 0) && !isMustAddApp(packageName)) {
            return true;
        }
        return false;
    }
    
    private List<ResolveInfo> loadAllApp(PackageManager pm) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        list.clear();
        list = pm.queryIntentActivities(mainIntent, 0);
        // DisplayNameComparator orders by the label each ResolveInfo loads from pm, giving
        // alphabetical launcher order.
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));

        return list;
    }
    
    private boolean isSpecialTargetActivity(String activityName){
        boolean result = false;
        List<String> list = new ArrayList<String>();
        list.add("com.android.camera.CameraActivity");
        if (activityName != null) {
            if (list.contains(activityName)) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 获取需要过滤掉的app
     * @return
     */
    public List<String> getSpecialApp(){
        List<String> list = new ArrayList<String>();
        
        // Packages hidden from the app list, written in lowercase to match isSpecialApp.
        list.add("tv.galnotec.setting");
        list.add("tv.galnotec.launcher");
        list.add("tv.galnotec.tq02.launcher");
        list.add("tv.galnotec.tq05.launcher");
        list.add("com.brinorix.tvbox.service");
        list.add("com.googlecode.pythonforandroid");
        list.add("com.srplab.starcore");
        list.add("com.brinorix.tvbox.plugin");
        list.add("com.adobe.flashplayer");
        list.add("com.brinorix.tvbox.deployment");
        list.add("com.android.contacts");
        return list;
    }
    
    //判断是否是特殊的app
    private boolean isSpecialApp(String packageName)
    {
        return listSpecialApp.contains(packageName.toLowerCase());
    }
    
    //判断是否是必须要添加的app，通常系统软件中存在加入到我们的app列表中
    private boolean isMustAddApp(String packageName)
    {
        return listDefaultApp.contains(packageName);
    }
    
    //默认系统软件应该添加到我们的app列表中
    public List<String> getDefaultApp() {
        List<String> list = new ArrayList<String>();

        list.add("com.android.email");
        list.add("com.android.vending");
        list.add("com.android.providers.downloads.ui");
        list.add("com.android.music");
        list.add("com.android.settings");
        list.add("com.android.browser");
        list.add("com.softwinner.wifidisplayreceiver");
        list.add("com.google.android.gm");
        list.add("com.android.gallery3d");
        list.add("yf.app.yfappmarketplace");
        list.add("com.brinorix.tvboxupdate");
        list.add("com.softwinner.miracast");
        list.add("tv.galnotec.replay");
        list.add("com.yf.tvboxbrowser");
        list.add("tv.galnotec.cleanup");
        list.add("com.yf.tvboxotaupdate");
        list.add("tv.galnotec.remotescreen");
        list.add("tv.galnotec.live");
        list.add("tv.galnotec.message");
        
        // Extra system packages are whitelisted only on the RK3066 device type reported by
        // DeviceUtils.
        if(DeviceUtils.DEVICE_RK3066 == DeviceUtils.getDeviceType()){
        	list.add("android.rk.RockVideoPlayer");
        	list.add("com.android.apkinstaller");
        	list.add("com.android.rockchip");
        	list.add("com.rockchip.mediacenter");
        	list.add("com.rockchip.wfd");
        }

        return list;
    }
    
    /**
     * 判断指定包名的应用是否在启动器应用列表中
     * @param context
     * @return
     */
    public boolean isExistWoBoPatch(Context context,String packageName){
        boolean result = false;
        
        try {
            // Only packages with a launcher activity count here, unlike isExistProgram, which
            // finds any installed package.
            List<ResolveInfo> listAllApp = loadAllApp(context.getPackageManager());

            List<AppInfo> allAppList = new ArrayList<AppInfo>();
            if (listAllApp != null) {
                AppInfo appInfo ;
                ResolveInfo app;
                for (int i = 0; i < listAllApp.size(); i++) {
                    app = listAllApp.get(i);
                    appInfo = new AppInfo();
                    appInfo.setAppIcon(app.loadIcon(context.getPackageManager()));
                    appInfo.setAppLabel(app.loadLabel(context.getPackageManager()).toString());
                    appInfo.setPkgName(app.activityInfo.packageName);
                    appInfo.setActivityName(app.activityInfo.name);
                    
                    allAppList.add(appInfo);
                }
                
            }
            
            if (allAppList != null && !allAppList.isEmpty()) {
                for (int i = 0; i < allAppList.size(); i++) {
                    AppInfo item = allAppList.get(i);
                    if (item.getPkgName().equals(packageName)) {
                        result = true;
                        break;
                    } 
                }
            } else {
                result = false;
            }
            
           
        } catch (Exception e) {
           // Any failure leaves result false.
           e.printStackTrace();
        }
        
        return result;
    }
    
    
    
    public boolean isExistProgram(Context context,String packageName){
        boolean result = false;
        try
        {
            // getPackageInfo throws NameNotFoundException when the package isn't installed, so
            // reaching the next line means it is.
            context.getPackageManager().getPackageInfo(packageName, 0);
            
            result = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            result = false;
        }
        
        return result;
    }
    
    
    /**
     * 获取是否显示wobo标识的列表
     */
    public HashMap<String, String> getSupportDevice(Context context){
        
        HashMap<String, String> list = new HashMap<String, String>();
        
        Cursor c = null;
        try {
            Uri contentUri = Uri
                    .parse("content://yf.app.yfappmarketplace.AppContentProvider");
            // A null cursor fails on getCount below and ends in the catch with an empty map; the
            // finally block closes any cursor that was opened.
            c = context.getContentResolver().query(contentUri, null, null, null, null);
               
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String pkgName = c.getString(c.getColumnIndex("pkgName"));
                    String deviceType = c.getString(c.getColumnIndex("deviceType"));
                    
                    // The first row for a package wins; later rows with the same pkgName are
                    // ignored.
                    if (!list.containsKey(pkgName)) {
                        list.put(pkgName, deviceType);
                        
                    }
                    
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return list;
    }
    
    /**
     * 开启儿童锁
     * @param context
     */
    public static void startChildLock(Context context){
        try{
            Uri pkgUri = Uri.parse("content://com.brinorix.tvbox.plugin.VideoContentProvider/PkgName");       
            Uri clsUri = Uri.parse("content://com.brinorix.tvbox.plugin.VideoContentProvider/ClsName");
            
            Cursor c1 = context.getContentResolver().query(pkgUri, null, null, null, null);       
            Cursor c2 = context.getContentResolver().query(clsUri, null, null, null, null);  
        
            String pkg = null; 
            String cls = null;
            if (c1 != null) {
                if (c1.getCount() > 0) {
                    while (c1.moveToNext()) {
                        // With several rows the last one's value is kept; the same holds for
                        // ClsName below.
                        pkg = c1.getString(c1.getColumnIndex("PkgName"));
                    }
                }
                c1.close();
            }
            
            if (c2 != null) {
                if (c2.getCount() > 0) {
                    while (c2.moveToNext()) {
                        cls = c2.getString(c2.getColumnIndex("ClsName"));
                    }
                }
                c2.close();
            }
            
            // The lock screen is started only when both the package and the class were found.
            if (pkg != null && cls != null) {
                Intent intent=new Intent();
                intent.setClassName(pkg, cls);
                // Needed because context may not be an Activity, and starting an activity from
                // another context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    
    /**
     * 判断儿童锁是否启用
     * @param context
     */
    public static boolean isLock(Context context){
        boolean isLock = false;
        Uri contentUri = Uri.parse("content://com.brinorix.tvbox.plugin.VideoContentProvider/IsLock");
        // Not wrapped in a try, so a failing query reaches the caller, including handleLock.
        Cursor c = context.getContentResolver().query(contentUri, null, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    int lock = c.getInt(c.getColumnIndex("lock"));
                    // Only a lock value of exactly 1 counts, and the last row decides.
                    isLock = 1 == lock;
                }
            } 
            c.close();
        }
        
        return isLock;
     }

    
    /**
     * 处理儿童锁
     */
    public static void handleLock(Context context){
        if (AppUtils.isLock(context)) {
            AppUtils.startChildLock(context);
        }
    }
    
    
    
  //卸载apk
    public static void uninstall (Context context,String packagename) {
    	try {
    	    Uri packageURI = Uri.parse("package:" + packagename);  
    	    // ACTION_DELETE with a package: URI opens the system uninstall confirmation for that
    	    // package; if it can't be started, a toast is shown instead.
    	    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI); 
    	    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    if (uninstallIntent != null) {
    		context.startActivity(uninstallIntent);
    	    }
        } catch (Exception e) {
            e.printStackTrace();
            new WoboToast(context).show("卸载失败");
        }
    }
    
    public static LinkedHashMap<String, Integer> createMenuItem() {
		return createMenuItem(false);
	}
    
    /**
     * 创建长按弹出的菜单
     */
    public static LinkedHashMap<String, Integer> createMenuItem(boolean isSystem) {
    	// LinkedHashMap keeps insertion order, so the open entry always comes before the uninstall
    	// entry in the menu.
    	LinkedHashMap<String, Integer> items = new LinkedHashMap<String, Integer>();
    	items.put("打开", R.drawable.menu_open);
    	// System apps get no uninstall entry; the no-argument overload passes false.
    	if (!isSystem) {
    		items.put("卸载", R.drawable.menu_del);
    	}
    	return items;
	}
    
    //判断是否是需要显示woboflag
    public static int needShowWoboFlag(HashMap<String, String> mapDevice,String pkgName){
        int returnVal = system_apk;
        try {
            //判断是否在market中
            if (mapDevice.containsKey(pkgName)) {
                String supportDevice = mapDevice.get(pkgName);
                
             // 创建 Pattern 对象
                Pattern p = Pattern.compile("^遥控器|、遥控器",Pattern.CASE_INSENSITIVE); 
                Matcher m = p.matcher(supportDevice);
                if (m.find()) {
                    returnVal = market_apk_need_remote;
                } else {
                    returnVal = market_apk_not_remote;
                }
            }
            
        } catch (Exception e) {
           // A null device string makes matcher throw, and the result then stays system_apk.
           e.printStackTrace();
        }
        
        return returnVal;
    }
    
    
    //判断是否是用户软件，true:是用户软件；false：不是用户软件
    public boolean isUserApp(ApplicationInfo info){
        // True for updated system apps and for non-system apps; an untouched preinstalled app
        // gives false.
        return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }
}
