/*
 * On boot completed, starts two services of the com.yf.tvserver package by explicit class name:
 * Server first and then ScreenOnService. Any other action is only logged.
 */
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
			Intent serverIntent = new Intent();
			// The explicit package and class name target the service directly, with no intent
			// resolution.
			serverIntent.setClassName("com.yf.tvserver", "com.yf.tvserver.Server");
			serverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serverIntent);
			
			Intent screenOnIntent = new Intent();
			screenOnIntent.setClassName("com.yf.tvserver", "com.yf.tvserver.ScreenOnService");
			// The second service is started independently of the first; neither start waits on the
			// other.
			context.startService(screenOnIntent);
			
			
		}
	}
	
	

}
