/*
 * Main screen of a TV-side server app. It shows the device's first non-loopback, non-link-local IP
 * address and the app version, starts the Server and ScreenOnService services on creation, and has
 * a button that stops and restarts Server. isWorked looks for Server among running services to
 * decide whether to toast that the server was created. The menu key opens an about dialog, and
 * onCreate also calls BaseUpgradeActivity.checkUpgrade.
 */
package com.yf.tvserver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import tv.galnotec.DialogUtils;
import tv.galnotec.app.BaseUpgradeActivity;

public class TVServerActivity extends Activity {

	static String mSystemInputID = "com.android.inputmethod.latin/.LatinIME";
	static String mSelfInputID = "com.yf.tvserver/.InputMethod";

	protected TextView mNetwork;
	protected TextView mVersion;
	protected Button mRestartServer;

	ComponentName mComponentName;
	DevicePolicyManager mPolicyManager;
	/**
	 * 界面初始化
	 */
	void initView() {

		mNetwork = (TextView) findViewById(R.id.network);
		// getLocalIpAddress returns null when no usable address exists, which shows the no-network
		// notice instead.
		final String strIP = getLocalIpAddress();
		 if (strIP == null)
		 	 
		 mNetwork.setText("注意：没有连接到网络");
		 else
		 mNetwork.setText(getString(R.string.local_ip) + strIP);
		 
		mVersion = (TextView) findViewById(R.id.version);

		PackageInfo pinfo = null;

		try
		{
			pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		mVersion.setText("版本名：" + pinfo.versionName+ "\n版本号：" + pinfo.versionCode);
		 
		mRestartServer = (Button) findViewById(R.id.restart_server);
		mRestartServer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Stops Server, then starts it again by explicit class name; isWorked runs right
				// after the start request, so the toast appears only if Server is already listed
				// as running.
				Intent stopIntent = new Intent(TVServerActivity.this, Server.class);
				stopService(stopIntent);

				Intent intent = new Intent();
				intent.setClassName("com.yf.tvserver", "com.yf.tvserver.Server");
				startService(intent);
				if (isWorked()) {
					Toast.makeText(TVServerActivity.this, R.string.server_created,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public boolean isWorked() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are returned, so a Server beyond that count is not found and
		// isWorked returns false.
		ArrayList<RunningServiceInfo> runningService = (ArrayList<RunningServiceInfo>) activityManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals("com.yf.tvserver.Server")) {
				return true;
			}
		}
		return false;
	}

	public static String getLocalIpAddress() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first that
			// is neither loopback nor link-local, IPv4 or IPv6, whichever comes first.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()
							) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Window features must be requested before setContentView; failures here are only
			// logged, so the layout still loads.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			final int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
			getWindow().setFlags(flags, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.main);
		initView();

		// Both services are started by explicit component name, and the toast again depends on
		// isWorked seeing Server already running.
		Intent intent = new Intent();
		intent.setClassName("com.yf.tvserver", "com.yf.tvserver.Server");
		startService(intent);

		Intent screenOnIntent = new Intent();
		screenOnIntent.setClassName("com.yf.tvserver", "com.yf.tvserver.ScreenOnService");
		startService(screenOnIntent);

		if (isWorked()) {
			Toast.makeText(this, R.string.server_created, Toast.LENGTH_SHORT).show();
		}
		
		BaseUpgradeActivity.checkUpgrade(TVServerActivity.this);
		 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			DialogUtils.about(this,"关于我播遥控器");
			break;

		default:
			break;
		}
		// Passing every key to super after the menu check keeps default handling such as back
		// navigation.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
