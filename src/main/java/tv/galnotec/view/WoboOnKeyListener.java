/*
 * A reusable key listener that plays the SoundManager key sound for every key event, leaving the
 * key for the view to handle.
 */
package tv.galnotec.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import tv.galnotec.SoundManager;

/**
 * 自定义OnKeyListener
 *
 */
public class WoboOnKeyListener implements View.OnKeyListener{
	
	private Context mContext;
	
	public WoboOnKeyListener(Context context){
		this.mContext = context;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		SoundManager.getInstance(mContext).playSoundByOnKey(keyCode, event);
		// False lets the view go on to process the key.
		return false;
	}

}
