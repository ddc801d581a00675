/*
 * Reports the screen width and height in pixels, resolved once in the constructor. It first calls
 * Display.getRealSize through reflection, which fills a Point in place. If that call fails, the
 * point stays at (-1, -1) and the display's getWidth and getHeight values are used instead.
 */
package com.yf.platform.screen;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultYFScreen extends YFScreen{
	
	private static final String TAG = "DefualtYFScreen";
	
	private Point size;
	
	public DefaultYFScreen(Context context) {

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        size = getRealSize(display);
        // Both dimensions must be positive to accept the real size; the (-1, -1) sentinel fails
        // this check.
        if(size.x > 0 && size.y > 0){
        	
        }else{
			// Fall back to the display size when the real size is unavailable
			size.x = display.getWidth();
			size.y = display.getHeight();
        }
	}


	@Override
	public int getWidth() {
		return size.x;
	}

	@Override
	public int getHeight() {
		return size.y;
	}

	private Point getRealSize(Display display){
		
		// The (-1, -1) sentinel is kept when the reflective call throws, which lets the
		// constructor detect the failure.
		Point outSizePoint = new Point(-1, -1);
		
		Class<Display> classType = Display.class;
		
		try {
			// Reflection lets the code run where getRealSize is absent; NoSuchMethodException then
			// leaves the sentinel unchanged.
			Method realSizeMethod = classType.getMethod("getRealSize", new Class[]{Point.class});
			realSizeMethod.invoke(display, outSizePoint);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return outSizePoint;
	}
	
}
