/*
 * A centered dialog, built from the wobo_dialog layout, with a title, a message and a row of text
 * buttons. The title, message and buttons may be set before onCreate: they are kept in fields and
 * applied once the views exist. After that, the setters update the views at once. A width or
 * height of 0 keeps the size given by the layout.
 */
package tv.galnotec.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.galnotec.R;

public class WoboDialog extends Dialog implements WoboDialogInterface {

	private int mWidth;
	private int mHeight;
	private Context mContext;
	private RelativeLayout mMainLayout;
	private RelativeLayout mBody;
	private TextView mTitle;
	private String mTitleText;
	private String mInfoText;
	private TextView mInfo;
	private LinearLayout mButtonBar;
	private Map<String, DialogInterface.OnClickListener> mButtons;

	public WoboDialog(Context context) {
		this(context, 0, 0);
	}

	public WoboDialog(Context context, int width, int height) {
		super(context, R.style.woboDialog);
		mContext = context;
		mWidth = width;
		mHeight = height;
		// Keeps buttons in the order they were added. Adding the same text again replaces the
		// earlier listener but keeps that text's original position.
		mButtons = new LinkedHashMap<String, DialogInterface.OnClickListener>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wobo_dialog);

		mMainLayout = (RelativeLayout) this
				.findViewById(R.id.dailog_mainlayout);
		mBody = (RelativeLayout) findViewById(R.id.dailog_body);
		mButtonBar = (LinearLayout) findViewById(R.id.dailog_buttonbar);
		mTitle = (TextView) this.findViewById(R.id.dialog_title);
		mInfo = (TextView) findViewById(R.id.dailog_info);

		mTitle.setText(mTitleText);
		mInfo.setText(mInfoText);

		// Only positive sizes change the layout; the one-argument constructor passes 0 for both.
		setWidth(mWidth);
		setHeight(mHeight);
		// Adds the buttons that were added before the layout existed, in insertion order.
		addButton();

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dim amount of 0 leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void setTitle(String title) {
		mTitleText = title;
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	@Override
	public void setMsg(String msg) {
		mInfoText = msg;
		if (mInfo != null) {
			mInfo.setText(msg);
		}
	}

	private void setWidth(int width) {
		if (width > 0) {
			// The main layout's params must be FrameLayout params; otherwise this cast throws.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainLayout
					.getLayoutParams();
			params.width = width;
			mMainLayout.setLayoutParams(params);
		}
	}

	private void setHeight(int height) {
		if (height > 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainLayout
					.getLayoutParams();
			params.height = height;
			mMainLayout.setLayoutParams(params);
		}
	}

	// 把布局创建前添加的按钮加入按钮栏
	private void addButton() {
		for (String text : mButtons.keySet()) {
			addButton(text, mButtons.get(text));
		}
	}

	private void addButton(Button button) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 40);
		lp.rightMargin = 20;
		button.setLayoutParams(lp);
		mButtonBar.addView(button);

	}

	@Override
	public void addButton(String text, final DialogInterface.OnClickListener listener) {
		mButtons.put(text, listener);
		// Before onCreate the button is only recorded; the replay in onCreate calls this again,
		// and the put then leaves the map's order unchanged.
		if (mButtonBar == null)
			return;

		Button button = new Button(mContext);
		button.setMinWidth(100);
		button.setTextSize(18);
		button.setText(text);
		button.setBackgroundResource(R.drawable.wobo_dialog_button_style);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener makes the button just close the dialog. A non-null listener gets
				// which = 0 and must dismiss the dialog itself if it wants it closed.
				if (listener == null) {
					WoboDialog.this.dismiss();
				} else {
					listener.onClick(WoboDialog.this, 0);
				}
			}
		});
		addButton(button);
	}
}
