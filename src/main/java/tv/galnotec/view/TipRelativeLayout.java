/*
 * Builds a layout-based loading tip in code: an image centred horizontally with a white
 * single-line text below it. show swaps the image, makes the layout visible, and can start an
 * animated drawable. setPercent and setMessage change only the text, and hide acts only for the
 * kind last shown.
 */
package tv.galnotec.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class TipRelativeLayout extends RelativeLayout{
	
	public final int LOADING = 0x0;
	public int mWhat = -1;
	
	private ImageView mImageView;	
	private TextView mTextView;
	private int mPercent;
	
	public TipRelativeLayout(Context context) {
		super(context); 
		
		mImageView = new ImageView(context);
		// The id lets the text view's BELOW rule refer to this image.
		mImageView.setId(1000);
		RelativeLayout.LayoutParams rllpImageView = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		rllpImageView.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mImageView, rllpImageView);
		
		mTextView = new TextView(context);
		mTextView.setTextSize(30);
		mTextView.setTextColor(getResources().getColor(android.R.color.white));
		mTextView.setSingleLine(true);
		RelativeLayout.LayoutParams rllpTextView = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		rllpTextView.addRule(RelativeLayout.BELOW, mImageView.getId());
		rllpTextView.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mTextView, rllpTextView);
	}
	
	public void setPercent(int percent){
		this.mPercent = percent;
		// Zero or negative values show plain "缓冲中...", and 40 shows "缓冲中40%...".
		if(percent<=0){
			mTextView.setText("缓冲中...");
		}else{
			mTextView.setText("缓冲中"+percent+"%...");
			// Exactly 100 hides the whole layout, while values above 100 are still shown as text.
			if(percent==100){
				setVisibility(INVISIBLE);
			}
		}
	}
	
	public void setMessage(String msg){
		mTextView.setText(msg);
	}
	
	public int getPercent(){
		return mPercent;
	}
	
	public synchronized void show(int what, int imageResId){
		this.mWhat = what;
		// This overload clears any leftover text, whereas calling the three-argument one directly
		// keeps it.
		mTextView.setText("");
		this.show(what, imageResId, false);
	}
	
	public synchronized void show(int what, int imageResId, boolean isAnimated){
		this.mWhat = what;
		mImageView.setImageResource(imageResId);
		setVisibility(VISIBLE);
		
        if(isAnimated)
        {
            try 
            {
                Drawable d = mImageView.getDrawable();
                // A reflective start() call, so a drawable without that method only logs an
                // exception.
                Method m = d.getClass().getMethod("start");
                m.invoke(d);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            } 
        }
	}
	
	public synchronized void hide(int what){
		// A mismatched kind leaves the layout as it is.
		if(mWhat == what){
			setVisibility(INVISIBLE);
		}
	}
}
