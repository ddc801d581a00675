/*
 * A grid view whose constructors all install a key listener that passes each key event to the
 * shared SoundManager to play a key sound. The listener returns false, so the grid's normal key
 * handling, such as moving the selection, still runs. A later setOnKeyListener call replaces this
 * listener and the sound stops.
 */
package tv.galnotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import tv.galnotec.SoundManager;

/**
 * 自定义GridView
 *
 */
public class WoboGridView extends GridView {

	/**
	 * Kept for the SoundManager lookup on every key event.
	 */
	private Context mContext;

	public WoboGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setPlaySound();
	}
	
	public WoboGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setPlaySound();
	}
	
	public WoboGridView(Context context) {
		super(context);
		mContext = context;
		setPlaySound();
	}
	
	private void setPlaySound(){
		this.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				SoundManager.getInstance(mContext).playSoundByOnKey(keyCode, event);
				return false;
			}
		});
	}
}
