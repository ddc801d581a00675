package tv.galnotec.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import tv.galnotec.R;

/**
 * Consumes the back key and dismisses itself after TIMEOUT seconds, telling the handler with
 * Loading_Timeout.
 */
public class Loading extends BaseDialog{
	private Handler mHandler;
	public static final int Loading_Timeout = 200;
	private final int TIMEOUT = 30; // seconds
	public Loading(Context context, final Handler handler) {
		super(context, R.style.loadingDialog);
		mHandler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createLayout());
	}
	
	@Override
	public void show() {
		super.show();
		// Reset before the watcher starts, so a dialog shown again after close() is timed again;
		// an earlier watcher still polling is no longer the current one and stops.
		isClose = false;
		watcher = new Thread(runnable);
		watcher.start();
	}
	
	private volatile boolean isClose =false;
	private volatile Thread watcher;
	private Runnable runnable = new Runnable() {
		public void run() {
			float time = 0;
			// Polls every 200 ms, adding 0.2 to a float, so the 30-second limit takes about 150
			// polls.
			while (time < TIMEOUT && !isClose && watcher == Thread.currentThread()) {
				try {
					Thread.sleep(200);
					time += 0.2;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A watcher ended by close() or by a newer show() leaves the dialog alone, as it may
			// be showing again.
			if (time < TIMEOUT || watcher != Thread.currentThread()) {
				return;
			}

			// Only a timeout reaches the handler; close() ends the loop early without a message.
			if (mHandler != null && time >= TIMEOUT) {
				mHandler.sendEmptyMessage(Loading_Timeout);
			}
			
			dismiss();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handled=true;
			break;
		default:
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	public void close(){
		isClose = true;
		dismiss();
	}
	
	public boolean isLoadingShowing(){
		return isShowing();
	}
}
