/*
 * Abstract contract for screen size, with width and height in pixels supplied by subclasses such
 * as DefaultYFScreen.
 */
package com.yf.platform.screen;

public abstract class YFScreen {
	
	public abstract int getWidth();
	public abstract int getHeight();
}
