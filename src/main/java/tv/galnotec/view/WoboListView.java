/*
 * A list view whose constructors all install a key listener that sends each key event to the
 * shared SoundManager for a key sound. Returning false leaves normal list key handling, such as
 * moving the selection, in place. A later setOnKeyListener call replaces this listener and
 * silences the sound.
 */
package tv.galnotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import tv.galnotec.SoundManager;

/**
 * 自定义ListView
 *
 */
public class WoboListView extends ListView {

	/**
	 * The context used to reach SoundManager whenever a key event arrives.
	 */
	private Context mContext;

	public WoboListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setPlaySoundOnKey();
	}

	public WoboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setPlaySoundOnKey();
	}
	
	public WoboListView(Context context) {
		super(context);
		mContext = context;
		setPlaySoundOnKey();
	}
	
	private void setPlaySoundOnKey(){
		this.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				SoundManager.getInstance(mContext).playSoundByOnKey(keyCode, event);
				return false;
			}
		});
	}
}
