/*
 * Shows a title-less, centered dialog whose seek bar previews a display area percentage live
 * through ScreenTrimmingManager. The bar's progress is offset by MINIMUM_VALUE, so progress 0
 * stands for the minimum percentage. Moving the bar applies each value at once without saving it.
 * The confirm button saves the current value, the default button resets to DEFAULT_VALUE, and Back
 * reapplies the value read when the view was built.
 */
package com.yf.platform;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import tv.galnotec.R;

public class ScreenTrimmingDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	private ScreenTrimmingManager mScreenTrimmingManager;
	private SeekBar mSeekBar ;
	private Button defaultBtn, yesBtn;
	private Context mContext;
	private int mOldValue;
	public ScreenTrimmingDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mScreenTrimmingManager = new ScreenTrimmingManager(mContext);
		setContentView(R.layout.setting_sreentrimming_dialog);
		initScreenTrimmingDialogView();
		setWindowAttributes();
	}

    private void setWindowAttributes(){
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.dimAmount = 0; 
        getWindow().setAttributes(wl);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
    }
	private void initScreenTrimmingDialogView() {
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		defaultBtn = (Button) findViewById(R.id.button1);
		yesBtn = (Button) findViewById(R.id.button2);
		// With a range of 90 to 100 the maximum progress is 10, so progress 0..10 maps to
		// percentages 90..100.
		mSeekBar.setMax(ScreenTrimmingManager.MAXIMUM_VALUE - ScreenTrimmingManager.MINIMUM_VALUE);
		// Captured before any preview so that onBackPressed can undo every live change made while
		// the dialog was open.
		mOldValue = mScreenTrimmingManager.getSysInt();
		// For example, a current value of 95 places the bar at progress 5.
		mSeekBar.setProgress(mOldValue - ScreenTrimmingManager.MINIMUM_VALUE);
		// The listener is attached after the initial setProgress, so positioning the bar does not
		// trigger a preview.
		mSeekBar.setOnSeekBarChangeListener(this);
		defaultBtn.setOnClickListener(this);
		yesBtn.setOnClickListener(this);
		mSeekBar.requestFocus();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(seekBar.equals(mSeekBar)) {
			// Each change is applied to the display immediately, but it is not saved until the
			// confirm button is pressed.
			mScreenTrimmingManager.setDisplayPercent(ScreenTrimmingManager.MINIMUM_VALUE + progress);
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onClick(View v) {
		if(v.equals(defaultBtn)) {
			mScreenTrimmingManager.setAutoDisplay();
			dismiss();
		} else if(v.equals(yesBtn)) {
			// Turns progress back into a percentage (progress 5 becomes 95) and saves it.
			mScreenTrimmingManager.putSysInt(mSeekBar.getProgress() + ScreenTrimmingManager.MINIMUM_VALUE);
			dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only the Back path restores the captured value; both buttons dismiss without passing
		// through here.
		mScreenTrimmingManager.setDisplayPercent(mOldValue);
		super.onBackPressed();
	}
}
