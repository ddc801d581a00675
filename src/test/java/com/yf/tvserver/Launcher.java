package com.yf.tvserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.VendorServices;

/**
 * Starts the app on Robolectric as a TV box would and keeps it running for -Dseconds (default 60)
 * while Server listens on port 8888; then prints what the screen showed and saves
 * target/launcher.png. Run: mvn -q test -Dtest=Launcher -Dseconds=60 (not part of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi", shadows = Launcher.Keys.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		int seconds = Integer.parseInt(System.getProperty("seconds", "60"));
		VendorServices web = VendorServices.start(VendorServices.PORT, new File("stubs/www"));
		List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
		try {
			TVServerActivity activity = Robolectric.buildActivity(TVServerActivity.class).setup().get();
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("application " + app.getClass().getName() + ", activity " + activity.getClass().getName());
			Server server = null;
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> s = Robolectric.buildService(c, i).create().startCommand(0, 1);
				services.add(s);
				if (s.get() instanceof Server) {
					server = (Server) s.get();
				}
				System.out.println("started " + c.getName());
			}
			System.out.println("Server listens on port " + Server.PORT + " for " + seconds + " s");

			long end = System.currentTimeMillis() + seconds * 1000L;
			for (long last = System.currentTimeMillis(), now; (now = System.currentTimeMillis()) < end; last = now) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
				Thread.sleep(20);
			}

			System.out.println("network: " + ((TextView) activity.findViewById(R.id.network)).getText());
			System.out.println("version: " + ((TextView) activity.findViewById(R.id.version)).getText());
			for (Toast t : shadowOf(app).getShownToasts()) {
				Object text = t.getView() != null ? texts(t.getView()) : ReflectionHelpers.getField(shadowOf(t), "text");
				System.out.println("toast: " + text);
			}
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView title = d.findViewById(tv.galnotec.R.id.dialog_title);
				TextView msg = d.findViewById(tv.galnotec.R.id.dailog_info);
				System.out.println("dialog " + d.getClass().getSimpleName() + (d.isShowing() ? " (showing)" : "") + ": "
						+ (title != null ? "title \"" + title.getText() + "\", message \"" + msg.getText() + "\""
								: texts(d.getWindow().getDecorView())));
			}
			if (server != null && server.mFloatView != null) {
				System.out.println("pointer at " + server.mFloatView.mX + ", " + server.mFloatView.mY);
			}
			System.out.println("screenshot " + screenshot(new File("target/launcher.png")));
		} finally {
			for (ServiceController<? extends Service> s : services) {
				s.destroy();
			}
			web.stop();
		}
	}

	/** The host's key injection, printing each key it is handed. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class Keys extends Host.Input {
		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			KeyEvent k = (KeyEvent) event;
			System.out.println("key code " + k.getKeyCode() + (k.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
			return super.injectInputEvent(event, mode);
		}
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Draws every window, bottom to top, where its gravity and offsets place it on the screen. */
	private static File screenshot(File png) throws Exception {
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
		Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels), at = new Rect();
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			WindowManager.LayoutParams p = params.get(i);
			Gravity.apply(p.gravity == 0 ? Gravity.TOP | Gravity.LEFT : p.gravity, v.getWidth(), v.getHeight(), screen, p.x, p.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			v.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
