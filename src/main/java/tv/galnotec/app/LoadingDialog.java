/*
 * A ProgressDialog with a fixed default message that closes itself about 30 seconds after being
 * shown. show starts a thread that polls isShowing every 200 ms. If the dialog is still showing
 * when the time runs out, the thread calls the empty onTimeout hook, which subclasses can
 * override, and then calls dismiss. onCreate makes the window full-screen and centered, and turns
 * off the dimming behind it.
 */
package tv.galnotec.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import tv.galnotec.R;

public class LoadingDialog extends ProgressDialog {
	private final String defaultMessage = "加载数据中......";
	private final int TIMEOUT = 30; // seconds
	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialog);
		super.setMessage(defaultMessage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// The feature request fails once super.onCreate has set the content (the theme already has
		// no title); that is ignored, and the flags are set either way.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}
		getWindow().setFlags(flags, flags);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// A dim amount of zero leaves the screen behind the dialog undarkened.
		params.dimAmount = 0.0f;
		getWindow().setAttributes(params);
	}
	
	@Override
	public void show() {
		super.show();
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	private Runnable runnable = new Runnable() {
		public void run() {
			float time = 0;
			// The loop also ends as soon as the dialog stops showing, for example after a dismiss
			// from elsewhere.
			while (time < TIMEOUT && isShowing()) {
				try {
					Thread.sleep(200);
					time += 0.2;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// time reaches the limit only when the loop ran out of time, so an early close never
			// calls onTimeout.
			if (time >= TIMEOUT) {
				onTimeout();
			}
			
			dismiss();
		}
	};
	
	public void onTimeout() {
		
	}
}
