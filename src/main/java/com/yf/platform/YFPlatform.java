package com.yf.platform;

import android.content.Context;

import com.yf.platform.screen.DefaultYFScreen;
import com.yf.platform.screen.YFScreen;

public class YFPlatform {
	
	public static YFScreen obtainScreen(Context context){
		YFScreen screen = new DefaultYFScreen(context);
		return screen;
	}
}
