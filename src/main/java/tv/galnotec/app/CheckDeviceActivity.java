/*
 * Runs a SecurityUtils device check at most once per calendar day on a background thread, and
 * reacts to result codes posted to a static handler. Each failure code shows a non-cancelable
 * alert whose button sends the user home and kills the process. check stores the context
 * statically, and the handler and exit use it, so the last caller's context receives the dialogs.
 */
package tv.galnotec.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.galnotec.DialogUtils;
import tv.galnotec.security.SecurityUtils;

public class CheckDeviceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private static Context mContext;

	/**
	 * Held only in memory, so each new process checks again on its first call.
	 */
	private static Date lastCheckDate;
	
	public static void check(Context context) {
		mContext = context;
		if(!needCheck()){
			return ;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SecurityUtils.getInstance().check(mContext, mHandler);
				} catch (Exception e) {
					// A thrown exception posts code 1, which the handler ignores; only -1, -2 and
					// 2 produce alerts.
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	// at most one check per day, never in the updater packages
	@SuppressLint("SimpleDateFormat")
	private static boolean needCheck(){
		String pkgName=mContext.getPackageName();
		if(pkgName.equals("com.brinorix.tvboxupdate")||pkgName.equals("com.yf.tvboxotaupdate")){
			return false;
		}
		
		if(lastCheckDate==null){
			lastCheckDate=new Date();
			return true;
		}

		// Compares formatted day strings, so checks at 23:59 and 00:01 fall on different days and
		// both run.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		
		String s1=df.format(new Date());
		String s2=df.format(lastCheckDate);
		
		if(s1.equals(s2)){
			return false;
		}
		
		lastCheckDate=new Date();
		return true;
	}
	
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// -1 means unlicensed, -2 means an unsupported platform, and 2 means verification
			// failed; each alert is made non-cancelable so only its button, which exits, closes
			// it.
			if (msg.what == -1) {
				WoboDialogInterface dialog =  DialogUtils.alert(mContext, 
						"非常抱歉，此软件未被授权，请卸载！",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								exit();
							}
						});
				dialog.setCancelable(false);
			}else if(msg.what==-2){
				WoboDialogInterface dialog =DialogUtils.alert(mContext, 
						"非常抱歉，该软件不能够在此平台上运行，请卸载！",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								exit();
							}
						});
				dialog.setCancelable(false);
			}else if(msg.what==2){
				WoboDialogInterface dialog =DialogUtils.alert(mContext, 
						"非常抱歉，软件合法性验证失败，请重新验证！",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								exit();
							}
						});
				dialog.setCancelable(false);
			}
		}
	};

	/**
	 * Starts the home screen before killing the process, so the user lands on home rather than a
	 * dead screen.
	 */
	private static void exit(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		mContext.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
