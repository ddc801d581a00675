package tv.galnotec.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局Context
 */
public class WoboApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	/**
	 * null until the application has been created.
	 */
	public static Context getAppContext() {
		return mContext;
	}
}
