/*
 * Implements CacheOperator for MediaPlayer builds that have a getParcelParameter(int) method. The
 * constructor looks it up once by reflection and sets the available flag, which gates getBitRate.
 * The cache-size methods do nothing and return fixed values.
 */
package tv.galnotec.app;

import android.media.MediaPlayer;
import android.os.Parcel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RockChipCacheOperator implements CacheOperator{
	private boolean available;
	private Method mGetParcelParameter;
	
	public RockChipCacheOperator(){
		create();
	}

	private void create() {
		available = false;
		Class<MediaPlayer> clazz = android.media.MediaPlayer.class;
		Class<?>[] params = {int.class};
		try {
			// If the method is absent, getMethod throws, available stays false, and getBitRate
			// always returns 0.
			mGetParcelParameter = clazz.getMethod("getParcelParameter", params);
			available = true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isAvailable() {
		return available;
	}

	@Override
	public int getCacheSize(MediaPlayer mediaPlayer) {
		return 0;
	}

	@Override
	public boolean setCacheSize(MediaPlayer mediaPlayer, int minCacheSize,
			int maxCacheSize, int playPoint) {
		// Not supported here: reports failure without touching the player.
		return false;
	}
	
	@Override
	public int getBitRate(MediaPlayer mediaPlayer) {
		int bitRate = 0;
		if(available && mediaPlayer!=null){
			try {
				Parcel parcel = (Parcel) mGetParcelParameter.invoke(mediaPlayer, 1205);
				// The first int of the returned parcel is divided by 8 with integer division, for
				// example 800007 gives 100000. Invocation errors leave the result at 0.
				bitRate = parcel.readInt()/8;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return bitRate;
	}
	
	@Override
	public int getPercentToPlayPoint(){
		return 0;
	}
}
