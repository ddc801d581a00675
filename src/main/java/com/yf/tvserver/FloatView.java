/*
 * Shows a floating overlay that is added directly to the WindowManager as a non-focusable system
 * alert window, anchored top-left at (400, 100). It moves either by touch dragging or by relative
 * steps through setDiffDxDy. Both paths update mX and mY and then call updateViewPosition, which
 * subtracts the touch offset inside the view. The screen size from resources bounds the relative
 * moves. The static bMouseScroll flag disables touch dragging for every instance.
 */
package com.yf.tvserver;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FloatView extends LinearLayout{
	
	 private WindowManager.LayoutParams mLayoutParams;  
	 
     private WindowManager mWindowManager;  
     
     public float mTouchStartX;  
  
     public float mTouchStartY;  
  
     public float mX;  
  
     public float mY;  
     
     private int mWidth;  
     private int mHeight;
     
     public static boolean bMouseScroll= false;
     
     Context mContext;
     
    /**
     * Called from the constructor, so the overlay appears as soon as it is constructed; inflating
     * into this makes the layout children of this LinearLayout.
     */
    public void initView() {  
        mWindowManager = (WindowManager) mContext  
                .getSystemService(Context.WINDOW_SERVICE);  
  
        LayoutInflater inflater = LayoutInflater.from(mContext);  
        // 此處加載悬浮窗口的布局文件
        inflater.inflate(R.layout.float_view, this);  
        
        mLayoutParams = new WindowManager.LayoutParams();  
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;// 大小
        mLayoutParams.gravity =  Gravity.TOP | Gravity.LEFT;// 配置面，即從哪裡開始顯示。 
        mLayoutParams.x = 400;// 初始位置
        // mX and mY mirror the window position so that the first relative move starts from where
        // the window actually is.
        mX = 400;
        mLayoutParams.y = 100;  
        mY = 100;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mLayoutParams.format = PixelFormat.RGBA_8888; // 支援透明
        
        mWindowManager.addView(this, mLayoutParams);// 加入FLOAT_VIEW
        
        DisplayMetrics dm = new DisplayMetrics();  
         mWindowManager.getDefaultDisplay().getMetrics(dm); 
        // 获取屏幕信息 
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels; 
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        
    }  
    
    public void removeView(){
 	   mWindowManager.removeView(this);
    }
     
     
    public FloatView(Context context, AttributeSet attrs) {  
         super(context, attrs);  
         mContext = context;  
         initView();  
         
     }  
     

	/**
	 * Adds a delta only while the coordinate is in range; once it is out of range, the next call
	 * snaps it to the edge and ignores the delta. For example, with mWidth 1280, mX 1275 and dx
	 * 10, mX becomes 1285, and the next call sets it to 1280.
	 */
	public void setDiffDxDy(int dx,int dy){
		 if(mX <= mWidth && mX >= 0){  
 			 mX += dx;  
 		 }else if(mX < 0 ){
 			 mX = 0;
 		 }else if(mX > mWidth ){
 			 mX = mWidth;
 		 }
		 
 		 if(mY <= mHeight && mY >= 0){  
	         mY += dy;  
		 }else if(mY < 0 ){
			 mY = 0;
 		 }else if(mY > mHeight ){
			 mY = mHeight;
		
		 }
 	 	 updateViewPosition(); 
	 	 
	 }
        
    private void updateViewPosition() {  
    	// Subtracting the offset recorded at touch-down keeps the grabbed point under the finger;
    	// the same offset also applies to setDiffDxDy moves.
    	mLayoutParams.x = (int) (mX - mTouchStartX);  
        mLayoutParams.y = (int) (mY - mTouchStartY);  
        mWindowManager.updateViewLayout(this, mLayoutParams);  
    }  
   
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	// Consumes the event without moving, so no drag happens while scrolling is flagged.
    	if(bMouseScroll)return true;
         mX = event.getRawX();  
         mY = event.getRawY() - 25; // 25是系統狀態列的高度  
         switch (event.getAction()) {  
         case MotionEvent.ACTION_DOWN:  
         	
             // The offset is taken in view coordinates at touch-down and reused for the rest of
             // the gesture.
             mTouchStartX = event.getX();  
             mTouchStartY = event.getY(); 
             
         	 updateViewPosition();               
             break;  
         case MotionEvent.ACTION_MOVE:  
        	 updateViewPosition(); 
             break;  
  
         case MotionEvent.ACTION_UP: 
        	updateViewPosition(); 
        	break;
        default:
        	break;
         }  
         // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture arrive
         // here.
         return true;  
     }  

}
