/*
 * A full-screen loading dialog that shows a TipRelativeLayout with an animated drawable and an
 * optional message. While it is shown, an internal handler counts ticks about a second apart;
 * after 30 ticks it sends LOADING_TIMEOUT to the caller's handler, if one was given, and
 * dismisses. The back key, when allowed, dismisses the dialog and reports MANUALLY_DISMISS the
 * same way. setMessage and setTimeout take effect only if called before the dialog is first
 * created.
 */
package tv.galnotec.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import tv.galnotec.R;
import tv.galnotec.view.TipRelativeLayout;

/**
 * setCanBack(true) 时可接收 back key 事件 <br>
 * 接收事件后，loading 层会自动消失
 */
@SuppressLint("HandlerLeak")
public class WoboLoading extends Dialog {

	/**
	 * Used only on the internal tick handler. The two public codes are the message `what` values
	 * sent to the caller's handler.
	 */
	private final int CHECK_TIMEOUT = 1;
	public static final int LOADING_TIMEOUT = 8888;
	public static final int MANUALLY_DISMISS = 8887;
	/**
	 * Counted in ticks, with the first tick sent at once and later ones every 1000 ms.
	 */
	private int TIMEOUT = 30; // second;
	private boolean canBack = true;
	private boolean checkTimeout = true;
	private String defaultMessage = null;
	
	public WoboLoading(Context context) {
		super(context, R.style.loadingDialog);
	}
	
	public WoboLoading(Context context, Handler handler) {
		super(context, R.style.loadingDialog);
		mHandler = handler;
	}

	public void setCanBack(boolean canBack) {
		this.canBack = canBack;
	}

	public boolean isCanBack() {
		return canBack;
	}

	public void setTimeout(boolean checkTimeout) {
		this.checkTimeout = checkTimeout;
	}

	public void setMessage(String message) {
		defaultMessage = message;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createLayout());
		// The tick count starts at creation, so the timeout measures time since the dialog was
		// first built.
		if (checkTimeout)
			mTickHandler.sendEmptyMessage(CHECK_TIMEOUT);

		int flag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// The feature request fails after setContentView (the theme already has no title); that is
		// ignored, and the flags are set either way.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			// 忽略窗口设置失败
		}
		getWindow().setFlags(flag, flag);

		WindowManager.LayoutParams lp=this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount=0.0f;
		getWindow().setAttributes(lp);
	}

	protected LinearLayout createLayout() {
		LinearLayout layout = new LinearLayout(getContext());
		TipRelativeLayout v = new TipRelativeLayout(getContext());
		if(defaultMessage!=null){
			v.setMessage(defaultMessage);
		}
		v.show(0, R.drawable.giftest, true);
		layout.addView(v);
		return layout;
	}

	@Override
	public void show() {
		// Showing an already visible dialog is ignored.
		if (!this.isShowing())
			super.show();
	}

	public void close() {
		mTickHandler.removeMessages(CHECK_TIMEOUT);
		dismiss();
	}

	@Override
	public void dismiss() {
		// Stopping the ticks here means every way of closing the dialog ends the timeout count.
		mTickHandler.removeMessages(CHECK_TIMEOUT);
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// The event is consumed. MANUALLY_DISMISS goes through the tick handler, so the caller's
		// handler is told after this key event returns.
		if (keyCode == KeyEvent.KEYCODE_BACK && canBack) {
			mTickHandler.removeMessages(CHECK_TIMEOUT);
			mTickHandler.sendEmptyMessage(MANUALLY_DISMISS);
			dismiss();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void post(Runnable runnable) {
		mTickHandler.post(runnable);
	}

	private int countTime = 0;
	private Handler mTickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK_TIMEOUT) {
				countTime++;
				// The first tick arrives at once and sets the count to 1; 29 more at 1-second
				// intervals reach 30 after about 29 seconds, and then LOADING_TIMEOUT is queued.
				if (countTime >= TIMEOUT) {
					mTickHandler.sendEmptyMessage(LOADING_TIMEOUT);
				} else {
					mTickHandler.sendEmptyMessageDelayed(CHECK_TIMEOUT, 1000);
				}
			} else if (msg.what == LOADING_TIMEOUT) {
				// With no caller handler the timeout is dropped: no further tick is scheduled and
				// the dialog stays open.
				if (mHandler != null) {
					mTickHandler.removeMessages(CHECK_TIMEOUT);
					mHandler.sendEmptyMessage(LOADING_TIMEOUT);
					dismiss();
				}
			} else if (msg.what == MANUALLY_DISMISS) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MANUALLY_DISMISS);
				}
			}
		};
	};
	private Handler mHandler;


	/**
	 * A large-style spinner. The message constructor keeps msg only when it is non-empty,
	 * otherwise the default text stays.
	 */
	public class LoadingProgressBar extends ProgressBar {
		private Paint mPaint;
		private String msg = "加载中...";

		public LoadingProgressBar(Context context, String msg) {
			super(context, null, android.R.attr.progressBarStyleLarge);
			mPaint = new Paint();
			mPaint.setColor(android.graphics.Color.WHITE);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextSize(25);

			if (msg != null && msg.length() != 0) {
				this.msg = msg;
			}
		}

		public LoadingProgressBar(Context context) {
			this(context, "");
		}

		public LoadingProgressBar(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected synchronized void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
	}

}
