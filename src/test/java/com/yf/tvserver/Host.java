package com.yf.tvserver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

/**
 * The parts of the device that Robolectric, the host here, leaves out (registered for every run in
 * robolectric.properties).
 */
public class Host {

	/** The system hands back its running services in an ArrayList, as on a device. */
	@Implements(ActivityManager.class)
	public static class RunningServices extends ShadowActivityManager {
		@Implementation
		protected List<RunningServiceInfo> getRunningServices(int maxNum) {
			return new ArrayList<RunningServiceInfo>(super.getRunningServices(maxNum));
		}
	}

	/** Injected keys reach the focused window on the main thread, as the input system does. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class Input extends ShadowInputManagerGlobal {
		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			final KeyEvent key = (KeyEvent) event;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
					List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
					for (int i = views.size() - 1; i >= 0; i--) {
						if ((params.get(i).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
							views.get(i).dispatchKeyEvent(key);
							return;
						}
					}
				}
			});
			return true;
		}
	}
}
