/*
 * Factory that builds a new DefaultYFScreen for the given context on every call.
 */
package com.yf.platform;

import android.content.Context;

import com.yf.platform.screen.DefaultYFScreen;
import com.yf.platform.screen.YFScreen;

public class YFPlatform {
	
	public static YFScreen obtainScreen(Context context){
		return new DefaultYFScreen(context);
	}
}
