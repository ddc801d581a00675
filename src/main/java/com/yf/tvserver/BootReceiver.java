package com.yf.tvserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{

		Log.e("tvserver.BootReceiver", "onReceive...............");
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
			Log.e("tvserver.BootReceiver", "onReceive android.intent.action.BOOT_COMPLETED");
			Intent Server = new Intent();
			Server.setClassName("com.yf.tvserver", "com.yf.tvserver.Server");
			Server.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(Server);
			
			Intent ScreenOn = new Intent();
			ScreenOn.setClassName("com.yf.tvserver", "com.yf.tvserver.ScreenOnService");
			context.startService(ScreenOn);
			
			
		}
	}
	
	

}
