/*
 * An image view that shows a tip image and, while its kind is LOADING, paints progress text over
 * it. show records a kind code, sets the image, makes the view visible, and can start an animated
 * drawable. hide only acts when that same kind is still showing, so a stale kind cannot hide a
 * newer tip. setPercent just stores the value that onDraw reads; it does not request a redraw.
 */
package tv.galnotec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class TipImageView extends ImageView{
	
	public final int LOADING = 0x0;
	/**
	 * -1 means no kind has been shown yet, so onDraw adds no text until show is called.
	 */
	public int mWhat = -1;
	
	private Paint mPaint;
	private int mPercent;
	
	public TipImageView(Context context) {
		super(context); 
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// -1 selects the "加载中..." label; zero and other non-positive values select "缓冲中...".
		mPercent = -1;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mWhat==LOADING){
			// A positive value draws the percentage large and centred, with a smaller label 25 px
			// below it, shifted 8 px left.
			if(mPercent>0){
				String s1 = mPercent + "%";
				Rect rect = new Rect();
				mPaint.setTextSize(30);
				mPaint.getTextBounds(s1, 0, s1.length(), rect);
				// Subtracting the bounds' centre centres the text; for example, a width of 200
				// with rect.centerX() of 30 gives x = 70.
				int x = getWidth() / 2 - rect.centerX();
			    int y = getHeight() / 2 - rect.centerY() - 10;
			    canvas.drawText(s1, x, y, mPaint);
			    
			    String s2 = "缓冲中...";
			    mPaint.setTextSize(15);
				mPaint.getTextBounds(s2, 0, s2.length(), rect);
			    canvas.drawText(s2, x - 8, y + 25, mPaint);
			}else{
				String s2 = mPercent==-1 ? "加载中..." : "缓冲中...";
				drawText(canvas, s2);
			}
		}
	}
	
	private void drawText(Canvas canvas, String text){
		Rect rect = new Rect();
		mPaint.setTextSize(20);
		mPaint.getTextBounds(text, 0, text.length(), rect);
		int x = getWidth() / 2 - rect.centerX();
	    int y = getHeight() / 2 - rect.centerY();
	    canvas.drawText(text, x, y, mPaint);
	}
	
	public void setPercent(int percent){
		this.mPercent = percent;
	}
	
	public int getPercent(){
		return mPercent;
	}
	
	public synchronized void show(int what, int imageResId){
		this.mWhat = what;
		// The three-argument overload sets mWhat again and does the actual work.
		this.show(what, imageResId, false);
	}
	
	public synchronized void show(int what, int imageResId, boolean isAnimated){
		this.mWhat = what;
		setImageResource(imageResId);
		setVisibility(VISIBLE);
		
        if(isAnimated)
        {
            try 
            {
                Drawable d = this.getDrawable();
                // start() is found by reflection, so any drawable with a public no-argument start
                // can animate; one without it throws, and the exception is only logged.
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
		// A kind that no longer matches is ignored.
		if(mWhat == what){
			setVisibility(INVISIBLE);
		}
	}
}
