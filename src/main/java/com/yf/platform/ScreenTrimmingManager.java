/*
 * Wraps a DisplayManager to read and set the display area percentage of display 0, within
 * MINIMUM_VALUE to MAXIMUM_VALUE. setDisplayPercent applies a value immediately. putSysInt saves
 * it: on A10S devices it writes the decimal text to a SecureFile, and on other devices it applies
 * the value directly.
 */
package com.yf.platform;

import android.content.Context;
import android.view.DisplayManager;

import com.softwinner.SecureFile;

import tv.galnotec.DeviceUtils;

public class ScreenTrimmingManager {
	public static int MAXIMUM_VALUE = 100;
	public static int DEFAULT_VALUE = 95;
	public static int MINIMUM_VALUE = 90;
	DisplayManager mDisplayManager;
	Context mContext;
	private String DISPLAY_AREA_RADIO = "display.area_radio";
	
	public ScreenTrimmingManager(Context context) {
		mContext = context;
		initData();
	}
	
	private void initData() {
		mDisplayManager = new DisplayManager();
	}
	public int getSysInt() {
		return mDisplayManager.getDisplayAreaPercent(0);
	}
	
	public boolean putSysInt(int value) {
		try {
			// On A10S the value is only written to the file here, not applied, so callers apply it
			// first, as setAutoDisplay and the dialog's live preview do.
			if(DeviceUtils.DEVICE_A10S == DeviceUtils.getDeviceType()) {
				SecureFile file = new SecureFile(DISPLAY_AREA_RADIO);
				if(!file.exists()) {
					file.createFile();
				}
				// A value of 95 is stored as the text "95".
				byte[] bytes = String.valueOf(value).getBytes();
				return file.write(bytes, false);
			}
		} catch(Exception e) { e.printStackTrace(); return false; }
		setDisplayPercent(value);
		return true;
	}
	
	public void setDisplayPercent(int value) {
        mDisplayManager.setDisplayAreaPercent(0, value);
	}
	
	public void setAutoDisplay() {
		mDisplayManager.setDisplayAreaPercent(0, DEFAULT_VALUE);
		putSysInt(DEFAULT_VALUE);
	}
}
