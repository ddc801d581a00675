/*
 * Reaches MediaPlayer methods for cache size, cache limits and bit rate through reflection, for
 * players that expose them. The constructor looks all three up once, and available becomes true
 * only if every lookup succeeds. Each accessor returns 0 or false when lookup failed, the player
 * is null, or the reflective call throws.
 */
package tv.galnotec.app;

import android.media.MediaPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AllWinnerCacheOperator
implements CacheOperator
{
	private boolean available = false;
	
	private Method mGetCacheSize, mSetCacheSize, mGetBitRate;
	
	public AllWinnerCacheOperator()
	{
		create();
	}
	
	@Override
	public int getPercentToPlayPoint()
	{
		// This implementation always reports 0.
		return 0;
	}

	@Override
	public boolean isAvailable()
	{
		return available;
	}

	public void create()
	{
		try 
		{
			mGetCacheSize = MediaPlayer.class.getMethod("getCacheSize");
			Class<?>[] param = { Integer.TYPE, Integer.TYPE, Integer.TYPE };
			mSetCacheSize = MediaPlayer.class.getMethod("setCacheSize", param);
			mGetBitRate = MediaPlayer.class.getMethod("getBitRate");
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
			return;
		}

		// Reached only when all three lookups succeeded.
		available = true;
	}

	@Override
	public int getCacheSize(MediaPlayer mediaplayer)
	{
		int size = 0;
		if (available && mediaplayer != null) 
		{
			try 
			{
			  size = (Integer)mGetCacheSize.invoke(mediaplayer);
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			} 
			catch (InvocationTargetException e) 
			{
				e.printStackTrace();
			}
		}
		return size;
	}

	@Override
	public boolean setCacheSize(MediaPlayer mediaplayer, int minCacheSize, int maxCacheSize, int playPoint)
	{
		boolean succeeded = false;
		if (available && mediaplayer != null)
		{
			try 
			{
				// The reflected method gets min, then playPoint, then max, not this method's
				// parameter order.
				succeeded = (Boolean)mSetCacheSize.invoke(mediaplayer, minCacheSize, playPoint, maxCacheSize);
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalAccessException e) 
			{
					e.printStackTrace();
			} 
			catch (InvocationTargetException e) 
			{
				e.printStackTrace();
			}
		}
			
		return succeeded;
	}

	@Override
	public int getBitRate(MediaPlayer mediaplayer) 
	{	
		int bitRate = 0;
		if (available && mediaplayer != null){	
			try {
				// The result is unboxed to int, and it stays 0 on any caught reflection error.
				bitRate = (Integer)mGetBitRate.invoke(mediaplayer);
			} catch (IllegalArgumentException e) {			
				e.printStackTrace();
			} catch (IllegalAccessException e) {			
				e.printStackTrace();
			} catch (InvocationTargetException e) {			
				e.printStackTrace();
			}
		}
		return  bitRate;
	}
}
