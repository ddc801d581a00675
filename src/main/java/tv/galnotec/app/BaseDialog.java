/*
 * Base dialog that opens full screen with no title, centred and without background dimming. It
 * gives subclasses small helpers: a layout holding a 184 by 184 loading spinner with optional
 * text, moving the window to the left edge, an alert through DialogUtils, and a short toast.
 */
package tv.galnotec.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import tv.galnotec.DialogUtils;
import tv.galnotec.R;
import tv.galnotec.view.LoadingProgressBar;

public class BaseDialog extends Dialog{
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
	public BaseDialog(Context context) {
		super(context);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exceptions from the feature request are swallowed, so the centring and no-dim setup
		// below still runs.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);/* 全屏 */
		} catch (Exception e) {
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
	}
	
	protected LinearLayout createLayout(){
		return createLayout(null);
	}
	
	protected LinearLayout createLayout(String text){
		LinearLayout layout = new LinearLayout(this.getContext());
		
		LoadingProgressBar bar;
		// A null text uses the spinner's one-argument constructor; any other value, including an
		// empty one, is passed to it as text.
		if(text == null)
			bar= new LoadingProgressBar(this.getContext());
		else
			bar=new LoadingProgressBar(this.getContext(),text);
		bar.setIndeterminateDrawable(this.getContext().getResources()
				.getDrawable(R.drawable.loading));
		layout.addView(bar, 184,184);
		return layout;
	}
	
	protected void setDialogOnLeft(){
		getWindow().setGravity(Gravity.LEFT);
	}
	
	protected void showErrorDialog(String message){
		DialogUtils.alert(this.getContext(), message);
	}
	
	protected void showInfoToast(String message){
		Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
