/*
 * A GridView that plays a sound through SoundManager for each key event it receives, and that
 * measures itself tall enough to lay out every row instead of scrolling. Every constructor stores
 * the context and then installs the key listener.
 */
package tv.galnotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import tv.galnotec.SoundManager;

public class WoboScrollGridView extends GridView{
	private Context mContext;
	public WoboScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setPlaySound();
	}
	
	public WoboScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setPlaySound();
	}
	
	public WoboScrollGridView(Context context) {
		super(context);
		mContext = context;
		setPlaySound();
	}
	
	private void setPlaySound(){
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				SoundManager.getInstance(mContext).playSoundByOnKey(keyCode, event);
				// Returning false leaves the event unconsumed, so the grid still handles focus
				// movement and selection.
				return false;
			}
		});
	}
	
	// Measure with a very large AT_MOST height so the grid expands to show all rows
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size within the 30 bits that MeasureSpec leaves for
		// size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
