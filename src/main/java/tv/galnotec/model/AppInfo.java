/*
 * Plain holder for one app's label, icon, package name and activity name, filled and read through
 * setters and getters with no checks, so any field stays null until it is set.
 */
package tv.galnotec.model;

import android.graphics.drawable.Drawable;

/**
 * 应用的信息类
 */
public class AppInfo {
	
	
	/**
	 * 应用的名字
	 */
	private String appLabel;
	
	/**
	 * 应用的图标
	 */
	private Drawable appIcon;
	
	/**
	 * 应用的包名
	 */
	private String pkgName;
	
	/**
	 * 应用的Activity名字
	 */
	private String activityName;
	
	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityName() {
		return activityName;
	}

	
}
