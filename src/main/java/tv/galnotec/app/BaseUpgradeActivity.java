/*
 * Checks whether newer builds of the running app and of a launcher package exist, then walks the
 * user through upgrade dialogs that pass the download to an external updater service. The entry
 * points (checkUpgradeEx, checkUpgrade, switchType, updateLauncher) fetch a JSON config off the
 * main thread. The parsers fill static fields such as the bucket, object path, description and
 * force flag, then post a code to the static handler, which picks the dialog. All state is static
 * and shared, so an entry point must set mContext before the parsers or handler run, and the last
 * caller's context wins.
 */
package tv.galnotec.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brinorix.util.OSSUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.galnotec.Config;
import tv.galnotec.DialogUtils;
import tv.galnotec.Utils;
import tv.galnotec.net.HttpClientThread;

@SuppressLint("WorldReadableFiles")
public class BaseUpgradeActivity extends Activity {
	/**
	 * The loading dialog from checkUpgradeEx and switchType; the handler dismisses it on every
	 * message code except UPDATE_NONE and UPDATE_LAUNCHER.
	 */
	private static LoadingDialog dialog;
	

	/**
	 * Handler codes: 0 means an upgrade is due, 1 carries a text to alert, SWITCHTYPE carries the
	 * config JSON for a build-type switch, UPDATE_LAUNCHER prompts a launcher upgrade, and
	 * UPDATE_NONE means the app is current and moves on to the launcher check.
	 */
	private static int SWITCHTYPE=3;
	private static int UPDATE_LAUNCHER=5;
	private static int UPDATE_NONE=6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Manual check: with no network it shows an alert and stops; otherwise it shows the loading
	 * dialog and passes a non-null message, so the daily throttle is skipped and "already latest"
	 * is reported to the user.
	 */
	public static void checkUpgradeEx(Context ctx){
		mContext=ctx;
		if (!Utils.checkNetwork(ctx)) {
			DialogUtils.alert(ctx, "当前网络不可用，请检测网络！",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			return;
		}
		dialog = new LoadingDialog(ctx);
		dialog.setMessage("请稍后,正在检查是否有更新...");
		dialog.show();
		checkUpgrade(ctx, "当前应用已经是最新版本！");
	}
	
	/**
	 * Automatic check: it runs the device check first, then passes a null message, so the daily
	 * throttle applies and nothing is shown when the app is current.
	 */
	public static void checkUpgrade(Context ctx) {
		CheckDeviceActivity.check(ctx);
		checkUpgrade(ctx,null);
	}
	
	public static void checkUpgrade(Context context,final String msg) {
		// an automatic check (no msg) runs at most once a day; a manual one always runs
		long ts=Utils.getPreferenceTimeSpan(context,"last_checkupdate");
		if (msg==null && ts>0 && ts<24*3600*1000)
			return;
		
		// A non-empty version name for the second updater package means that package handles the
		// check: only a broadcast is sent and the timestamp recorded, and no JSON is fetched here.
		String version=Utils.getVersionName(context, "com.yf.tvboxotaupdate");
		if(!"".equals(version)){
			Intent intent=new Intent("yf.intent.action.service.check");
			context.sendBroadcast(intent);
			Utils.setPreferenceTime(context,"last_checkupdate");
		}else{
			// These statics are refreshed before the request because handleJson reads mContext,
			// and the parser matches against mVersionType.
			mContext = context;
			mVersionType = getVersionType(context);
			mBucket = getBucket(context);
			String url="";
			try{
				url=Utils.getUpdateConfigUrl();
			}catch (Exception e) {
				e.printStackTrace();
			}
			new HttpClientThread(url){
				@Override
				public void handleJson(String json) {
					// getCurrentVersion also sets mPackageName to the running app's package, which
					// the parser matches entries against; the parser does not use the returned
					// version string.
					String version=getCurrentVersion(mContext);
					checkUpgrade(json, version, msg);
					Utils.setPreferenceTime(mContext,"last_checkupdate");
				}
			};
		}
	}
	
	/**
	 * Defaults for state the parsers overwrite: mBucket and the object path come from the matching
	 * entry's OSS URL, mPackageName from getCurrentVersion, and mVersionType from the updater's
	 * preferences.
	 */
	protected static String mBucket = "tvbox";
	private static String mConfigObject = Config.ALIYUN_CONFIG_OBJECT;
	protected static String mObject;
	protected static String mPackageName="com.brinorix.tvbox.plugin";
	protected static String mVersionType="live";
	private static String ACTION_NAME="android.intent.action.TVBOX_UPDATE";
	
	/**
	 * The config is a JSON array of entries with package, type, dataversion, version, desc and
	 * resources[].url. Only entries matching mPackageName and mVersionType count, and if several
	 * match the last one wins. When none match, upgradeInfo stays null and no message is posted.
	 */
	protected static void checkUpgrade(final String json,final String version,final String msg) {
		int installedCode;

		String dataVersionCode=Config.DATA_VERSION_CODE;
		if(json!=null){
			try {
				// forceUpgrade starts true and is cleared only when the entry's dataversion equals
				// the built-in DATA_VERSION_CODE, so a data-version mismatch forces an upgrade
				// even when the code version is current.
				boolean hasNewVersion = true;
				forceUpgrade = true;
				upgradeInfo = null;
					JSONTokener jsonParser = new JSONTokener(json);
					JSONArray arr = (JSONArray) jsonParser.nextValue();
					for (int l = 0; l < arr.length(); l++) {
						JSONObject obj = arr.getJSONObject(l);
						if (mPackageName.equals(obj.getString("package"))
								&& mVersionType.equals(obj.getString("type"))) {
							JSONArray resources = obj.getJSONArray("resources");
							for (int ll = 0; ll < resources.length(); ll++) {
								String url = resources.getJSONObject(ll).getString(
										"url");
								if (url.indexOf(".oss.aliyuncs.com/") > -1) {
									mBucket = getUrlBucket(url);
									object = getUrlObject(url);
								}
							}

							if(dataVersionCode.equals(obj.getString("dataversion"))){
								forceUpgrade=false;
							}
								installedCode = Utils.getVersionCode(mContext,obj.getString("package"));
							// the last segment of the remote version is compared with the installed version code
							int remoteCode=Integer.parseInt( obj.getString("version").substring(obj.getString("version").lastIndexOf(".")+1));
							if (remoteCode <= installedCode)
								hasNewVersion = false;
							upgradeInfo = obj.getString("desc");
						}
					}
				
				// A current, unforced app posts message 1 with msg (manual checks only) and then
				// UPDATE_NONE to continue to the launcher check. Otherwise it posts code 0 with
				// msg as obj, and the handler treats that as an upgrade prompt.
				if (upgradeInfo != null) {
					if (!hasNewVersion && !forceUpgrade) {
						if (msg != null)
							handler.obtainMessage(1, msg).sendToTarget();
						handler.sendEmptyMessage(UPDATE_NONE);
					} else
						handler.obtainMessage(0, msg).sendToTarget();
				}
			} catch (Exception e) {
				// Any parse error, such as a missing key, a non-array top level or a non-numeric
				// version segment, is reported only on manual checks; automatic checks fail
				// silently.
				e.printStackTrace();
				if (msg != null)
					handler.obtainMessage(1, "检查更新失败，请稍后再试！").sendToTarget();
			}
		}
	}
	
	/**
	 * The launcher entry's description, filled by updateLauncherEx and shown in the
	 * UPDATE_LAUNCHER alert.
	 */
	protected static String mUpgradeInfo;

	@SuppressLint("SimpleDateFormat") 
	protected static int getDay() { // 取距离现在的时间间隔(天)
		// Both dates are cut to yyyy-MM-dd before subtracting, so the result counts whole calendar
		// days. A missing or unparsable lastDate yields every+1, which makes a prompt due.
		int days;
		try {
			SharedPreferences sp = mContext.getSharedPreferences("upgrade",
					Context.MODE_PRIVATE);
			String lastDate=sp.getString("lastDate", null);
			if(lastDate==null)
				return every+1;
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date d1 = format.parse(lastDate);
			Date d2 = format.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			Log.v("d", new SimpleDateFormat("yyyy-MM-dd").format(d1)+ ","+ new SimpleDateFormat("yyyy-MM-dd").format(d2));
			days =(int) ((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000));
		} catch (ParseException ex) {
			ex.printStackTrace();
			days = every+1;
		}
		return days;
	}


	/**
	 * Stores today as lastDate in the "upgrade" preferences; the handler calls it right before
	 * prompting, which restarts the every-day quiet period for unforced automatic prompts.
	 */
	@SuppressLint("SimpleDateFormat") protected static void setLastDate() {
		SharedPreferences sp = mContext.getSharedPreferences("upgrade",
				Context.MODE_PRIVATE);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(new Date());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastDate", date);
		editor.commit();
	}

	/**
	 * Optional upgrade prompt: the confirm button starts the updater's UpgradeService with the
	 * parsed bucket, object, package, force flag, config object and version type; the second
	 * button has no listener.
	 */
	protected static void confirmUpgrade() {
		String message="检测到当前应用有新版本，是否要升级？\r\n\r\n" + upgradeInfo;
		confirm(mContext, message,"立即升级", "以后再说", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClassName("com.brinorix.tvboxupdate","com.brinorix.tvboxupdate.UpgradeService");
						intent.putExtra("bucket", mBucket);
						intent.putExtra("object", object);
						intent.putExtra("packageName", mPackageName);
						intent.putExtra("forceUpgrade", forceUpgrade);
						intent.putExtra("configObject", configObject);
						intent.putExtra("versionType",mVersionType);
						mContext.startService(intent);
						dialog.dismiss();
					}
				}, 
				null);
	}

	protected static String upgradeInfo;
	protected static String configObject = mConfigObject;
	protected static String object; //升级包位置
	protected static Context mContext;
	protected static int every = 7; //每隔多少天检查升级;
	protected static boolean forceUpgrade = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class;
	 * worker threads post here so that every dialog runs on that thread.
	 */
	protected static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UPDATE_NONE and UPDATE_LAUNCHER leave the loading dialog alone; every other code
			// dismisses it first.
			if (msg.what ==UPDATE_NONE) {
				updateLauncher(mContext);
			}else if(msg.what==UPDATE_LAUNCHER){
				// Forced launcher upgrade: the only button starts UpgradeService for the launcher
				// package with forceUpgrade true and type live, using mObject from
				// updateLauncherEx rather than the app's object.
				String info="检测到桌面必须升级才能用，请升级！\r\n\r\n"+mUpgradeInfo;
				alert(info, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClassName("com.brinorix.tvboxupdate","com.brinorix.tvboxupdate.UpgradeService");
						intent.putExtra("bucket", mBucket);
						intent.putExtra("object", mObject);
						intent.putExtra("packageName", "tv.galnotec.launcher");
						intent.putExtra("forceUpgrade",true);
						intent.putExtra("configObject", configObject);
						intent.putExtra("versionType","live");
						mContext.startService(intent);
					}
				});
			} else {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (msg.what == SWITCHTYPE){
					try {
						confirmSwitchType((String)msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
						alert("加载数据失败，请稍后再试！", null);
					}
				} else if(msg.what==1){
					alert(msg.obj.toString(),null);
				}
				else if (msg.obj == null && !forceUpgrade && getDay() < every){
					updateLauncher(mContext);
				}
				else {
					setLastDate();
					if(!forceUpgrade)
						confirmUpgrade();
					else{
						String message="当前应用必须升级才能用，请升级！\r\n\r\n"+upgradeInfo;
						alert(message,new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// After starting the forced upgrade, mContext is cast to Activity
								// and finished, so this path needs an Activity context.
								Intent intent = new Intent();
								intent.setClassName("com.brinorix.tvboxupdate","com.brinorix.tvboxupdate.UpgradeService");
								intent.putExtra("bucket", mBucket);
								intent.putExtra("object", object);
								intent.putExtra("packageName",mPackageName);
								intent.putExtra("forceUpgrade", forceUpgrade);
								intent.putExtra("configObject", configObject);
								intent.putExtra("versionType",mVersionType);
								mContext.startService(intent);
								Activity activity = (Activity) mContext;
								if(null!= activity) {
									activity.finish(); 
								}
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Reads an object from whatever mBucket currently holds; switchType calls it on a worker
	 * thread.
	 */
	protected static String getString(String object) {
		return OSSUtils.getString(mBucket, object);
	}

	public static void alert(String msg, android.content.DialogInterface.OnClickListener listener) {
		DialogUtils.alert(mContext, "提示", msg, "确定", listener, 0);
	}

	public static void confirm(Context context,String msg,String btnText1,String btnText2,android.content.DialogInterface.OnClickListener listener1,
			android.content.DialogInterface.OnClickListener listener2) {
		DialogUtils.confirm(context, "提示", msg, btnText1, btnText2, listener1, listener2,0);
	}
	
	/**
	 * Switches between live and beta builds. It shows a loading dialog, refreshes mPackageName
	 * through getCurrentVersion, fetches the config object on a worker thread and posts it as
	 * SWITCHTYPE.
	 */
	public static void switchType(Context context) throws IOException {
		mContext = context;
		dialog = new LoadingDialog(mContext);
		dialog.setMessage("请稍后，加载数据中...");
		dialog.show();
		getCurrentVersion(context);
		new Thread() {
			public void run() {
				String json = getString(configObject);
				handler.obtainMessage(SWITCHTYPE, json).sendToTarget();
			}
		}.start();
	}

	/**
	 * This config is an array of {type, path, desc}. The target is the opposite of the current
	 * type, and any value other than "live" switches to live. The last entry of that type supplies
	 * path and description; with no match both stay empty. A switch always installs with
	 * forceUpgrade true.
	 */
	private static void confirmSwitchType(String json) throws Exception {
		String s;
		String obj="";
		String info="";
		String currentType=getVersionType(mContext);
		if("live".equals(currentType))
			s="beta";
		else
			s="live";
		JSONTokener jsonParser = new JSONTokener(json);
		JSONArray arr = (JSONArray) jsonParser.nextValue();	
		for (int l = 0; l < arr.length(); l++) {
			if (s.equals(arr.getJSONObject(l).getString("type"))){
				obj=arr.getJSONObject(l).getString("path");
				info=arr.getJSONObject(l).getString("desc");
			}
		}
		final String selectedObject=obj;
		final String selectedType=s;
		s="确定要切换到"+("live".equals(s)?"正式":"体验")+"版吗？\r\n\r\n"+info;
		confirm(mContext,s,"确定","取消",	
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClassName("com.brinorix.tvboxupdate","com.brinorix.tvboxupdate.UpgradeService");
					intent.putExtra("bucket", mBucket);
					intent.putExtra("object", selectedObject);
					intent.putExtra("packageName", mPackageName);
					intent.putExtra("forceUpgrade", true);
					intent.putExtra("configObject", configObject);
					intent.putExtra("versionType",selectedType);
					mContext.startService(intent);
					dialog.dismiss();
				}
			},null);
	}
	
	private static String getUrlBucket(String url) {
		return url.substring(url.indexOf("http://") + "http://".length(), 
				url.indexOf(".oss.aliyuncs.com/"));
	}
	
	/**
	 * Returns everything after the OSS host suffix up to the first '?', or to the end when there
	 * is no query; a path "dir/app.apk?t=1" yields "dir/app.apk".
	 */
	private static String getUrlObject(String url) {
		return url.indexOf("?") == -1 ? url
				.substring(url.indexOf(".oss.aliyuncs.com/")
						+ ".oss.aliyuncs.com/".length()) : url.substring(url
				.indexOf(".oss.aliyuncs.com/") + ".oss.aliyuncs.com/".length(),
				url.indexOf("?"));
	}
	
	/**
	 * Reads versiontype from the updater package's shared preferences through a package context,
	 * and falls back to "live" when that package is not installed.
	 */
	public static String getVersionType(Context context){
		String value="live";
		try {
			Context updaterContext= context.createPackageContext(
					"com.brinorix.tvboxupdate", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sp = updaterContext.getSharedPreferences("TVBoxUpdateConfig", MODE_WORLD_READABLE);
			Log.v("xx", sp.getString("versiontype", "xx"));
			value=sp.getString("versiontype", "live");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Same lookup as getVersionType for the bucket key, falling back to Config.ALIYUN_BUCKET.
	 */
	public static String getBucket(Context context) {
		String value=Config.ALIYUN_BUCKET;
		try {
			Context updaterContext = context.createPackageContext(
					"com.brinorix.tvboxupdate", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sp = updaterContext.getSharedPreferences(
					"TVBoxUpdateConfig", MODE_WORLD_READABLE);
			Log.v("xx", sp.getString("bucket", "xx"));
			value = sp.getString("bucket", Config.ALIYUN_BUCKET);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns the running app's versionName, or an empty string if the lookup fails, and stores
	 * its package name in mPackageName for the parsers and intents.
	 */
	public static String getCurrentVersion(Context context){
		String version = "" ;
		PackageInfo packInfo;   
        try { 
        	packInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            version = packInfo.versionName;
            mPackageName=packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        } 
        return version;
	}
	
	/**
	 * The launcher check runs only when the installed launcher reports one of two specific version
	 * codes; for any other code nothing happens.
	 */
	public static void updateLauncher(Context context){
		String packageName="tv.galnotec.launcher";
		int code=Utils.getVersionCode(context, packageName);
		if(code==3166||code==3168){
			new HttpClientThread(Config.UPDATE_CONFIG_URL){
				@Override
				public void handleJson(String json) {
					try {
						updateLauncherEx(context,json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
	}
	
	/**
	 * Finds the live entry for the launcher package and takes bucket, object and desc from it,
	 * overwriting the mBucket shared with the app upgrade path. It then always posts
	 * UPDATE_LAUNCHER; with no match, mUpgradeInfo keeps its earlier value.
	 */
	private static void updateLauncherEx(Context context,String json)
     throws Exception {
		String packageName="";
		getVersionType(context);
		packageName="tv.galnotec.launcher";
		JSONTokener jsonParser = new JSONTokener(json);
		JSONArray arr = (JSONArray) jsonParser.nextValue();
		for (int l = 0; l < arr.length(); l++) {
			JSONObject obj = arr.getJSONObject(l);
			if (packageName.equals(obj.get("package"))&& "live".equals(obj.getString("type")))
			{
				JSONArray resources = obj.getJSONArray("resources");
				for (int ll = 0; ll < resources.length(); ll++) {
					String url = resources.getJSONObject(ll).getString("url");
					if (url.indexOf(".oss.aliyuncs.com/") > -1) {
						mBucket = getUrlBucket(url);
						mObject = getUrlObject(url);
					}
				}
				mUpgradeInfo = obj.getString("desc");
			}
		}
		handler.sendEmptyMessage(UPDATE_LAUNCHER);
	}
}
