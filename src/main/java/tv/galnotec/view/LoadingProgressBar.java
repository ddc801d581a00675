/*
 * Shows a large progress spinner that also paints a text label, "加载中..." by default or a message
 * the caller supplies, in white anti-aliased text near its centre.
 */
package tv.galnotec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 自定义加载圈
 *
 */
public class LoadingProgressBar extends ProgressBar{
	
	private String msg = "加载中...";
    private Paint mPaint;
    
    /**
     * Unlike the other two constructors, this one takes its style from XML attributes rather than
     * progressBarStyleLarge.
     */
    public LoadingProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(25);
	}
	
	public LoadingProgressBar(Context context){
		super(context, null, android.R.attr.progressBarStyleLarge);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(25);
	}
	
	public LoadingProgressBar(Context context, String msg){
		super(context, null, android.R.attr.progressBarStyleLarge);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(25);
		// A null msg would make onDraw throw at msg.length().
		this.msg = msg;
	}

	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    Rect rect = new Rect();
	    // Fixed offsets put the text's left edge 45 px left of centre and its baseline 10 px below
	    // centre, whatever the text's measured width.
	    int x = getWidth() / 2 - 45;
	    int y = getHeight() / 2 + 10;
	    // The bounds measured into rect play no part in placement.
	    mPaint.getTextBounds(msg, 0, msg.length(), rect);
	    canvas.drawText(msg, x, y, mPaint);
	}
}
