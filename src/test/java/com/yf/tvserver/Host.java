package com.yf.tvserver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import libcore.io.Linux;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLinux;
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

	/** chmod sets the permission bits of the file on the host, as the device's chmod does. */
	@Implements(value = Linux.class, isInAndroidSdk = false)
	public static class Chmod extends ShadowLinux {
		@Implementation
		protected void chmod(String path, int mode) throws ErrnoException {
			Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
			PosixFilePermission[] bits = PosixFilePermission.values(); // OWNER_READ ... OTHERS_EXECUTE
			for (int i = 0; i < 9; i++)
				if ((mode & (0400 >> i)) != 0)
					perms.add(bits[i]);
			try {
				Files.setPosixFilePermissions(Paths.get(path), perms);
			} catch (IOException e) {
				throw new ErrnoException("chmod", OsConstants.ENOENT);
			}
		}
	}
}
