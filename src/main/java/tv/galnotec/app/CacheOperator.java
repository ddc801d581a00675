/*
 * Declares hooks for inspecting and tuning a MediaPlayer's buffering: buffered size, bit rate,
 * play position within the buffer, and a setter taking an estimated initial size, an initial
 * threshold and a post-start playback amount. isAvailable reports whether setCacheSize can take
 * effect, so callers can check it before relying on the setter.
 */
package tv.galnotec.app;

import android.media.MediaPlayer;

/**
 * Sizes, rates and percentages are all plain ints; the signatures fix no units beyond that.
 */
public interface CacheOperator {
    /**
     * Probe MediaPlayer for its current buffered data size
     *
     * @param  mp  the MediaPlayer pointer
     * @return     the current buffered data size
     */
    public abstract int getCacheSize(MediaPlayer mp);

    /**
     * Set the cache size manually for MediaPlayer
     *
     * @param  mp              the MediaPlayer pointer
     * @param  estimatedSize   the estimated ingest size of initial buffering
     * @param  initThreshold   the minimal data threshold of initial buffering
     * @param  playbackSize    the required buffered data after the initial buffering
     * @return                 operation result
     */
    public abstract boolean setCacheSize(MediaPlayer mp, int estimatedSize,
            int initThreshold, int playbackSize);

    /**
     * Probe MediaPlayer for its bit rate with the last downloaded data.
     *
     * @param mp                 the MediaPlayer pointer
     * @return                   the measurement of its current bit rate
     */
    public int getBitRate(MediaPlayer mp);

    /**
     * Tell whether the cache operation during setCacheSize is enabled.
     * 
     * @return true if Cache Operation is possibly applicable.
     *         false if Cache Operation is impossibly applicable.
     */
    public boolean isAvailable();

    /**
     * Get the play position in percentage of current buffered data
     *
     * @return  The play position in percentage of the buffered data.
     */
    public int getPercentToPlayPoint();
}
