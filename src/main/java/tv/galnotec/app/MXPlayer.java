/*
 * Plays a list of media addresses one after another on one MediaPlayer, as a single timeline.
 * setDataSource records the addresses with unknown lengths. prepare, a seek or a finished piece
 * rebuilds the player on a new thread under playLock, and each onPrepared stores the length of the
 * current piece. Duration and positions are sums of the stored lengths, with the first known
 * length standing in for pieces not yet prepared. seekTo only records a target; SeekHandler waits
 * for a quiet second before seekInList maps that target to a piece and an offset. Cache calls go
 * to a CacheOperator chosen from the chip type.
 */
package tv.galnotec.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MXPlayer extends XPlayer{
	/**
	 * Quiet time in milliseconds a seek must wait; each seekTo starts the wait again.
	 */
	private static int SEEK_PERIOD = 1000;
	private final String TAG = "MXPlayer";
	private Context context;
	/**
	 * Set by seekTo and cleared in onSeekComplete; while it is set, getCurrentPosition reports
	 * seekPos and onCompletion does not notify the listener.
	 */
	private boolean isSeeking;
	private static final int SEEK = 0;
	private int seekPos; //单位毫秒
	/**
	 * When it is 0 or more, this is the offset inside the current piece that onPrepared seeks to
	 * once, then clears.
	 */
	private int mSeekWhenPrepared = -1; //-1: no seek waits for the next prepare
	/**
	 * Time of the latest seekTo, which SeekHandler uses to extend the wait.
	 */
	private long seekEventTime;
	
	
    private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private String subtitleUrl;
	private String subtitleMimeType;
    private int mCurrentBufferPercentage;
    
    
	private List<Media> medias;
	/**
	 * lengthMs stays -1 until that piece has been prepared once.
	 */
	private class Media{
		public String mrl = null;
		public int lengthMs = -1;
	}
	/**
	 * Index into medias of the piece being played; setDataSource resets it to 0.
	 */
	private int curMedia;
	/**
	 * Zero-length array used only as the monitor that serializes player rebuilds in
	 * playCurrentMedia with release and stop.
	 */
	private byte []playLock = new byte[0];
	private boolean released;
	private MediaPlayerListener mediaPlayerListener = new MediaPlayerListener();
	/**
	 * Runs on the creating thread's looper, or on the main looper when that thread has none; if it
	 * is null, seekTo records the target but no seek ever runs.
	 */
	private Handler seekHandler;
	
	private Map<String, String> headers;
	
	private String chipType;
	private boolean isAllWinner;
	
	private CacheOperator mCacheOperator;
	
	public CacheOperator getCacheOperator() {
		return mCacheOperator;
	}

	public MXPlayer(){
		chipType = getChipType();
		isAllWinner = (chipType != null && chipType.startsWith("a10"));
		
		// myLooper returns null on a thread without a looper.
		Looper selfLoop = Looper.myLooper();
		if (selfLoop != null) {
			seekHandler = new SeekHandler(selfLoop);
		} else {
			Looper loop = Looper.getMainLooper();
			if (loop != null) {
				seekHandler = new SeekHandler(loop);
			} else
				seekHandler = null;
		}
		
		if (isAllWinner){
			mCacheOperator = new AllWinnerCacheOperator();
		}else {
			mCacheOperator = new RockChipCacheOperator();
		}
	}
	
	/**
	 * Returns the first output line of getprop ro.chip_type, or null on an IOException or empty
	 * output.
	 */
	private String getChipType(){
        String line = null;
        try {
	        java.lang.Process process = Runtime.getRuntime().exec("getprop ro.chip_type");
	        BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        line = input.readLine();
	        input.close();       
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return line;
	}
	
	public boolean isAvailable() {		
		return false;
	}
	
	@Override
	public void setDataSource(Context context, List<String> mrls,Map<String, String> headers) {
		printMrlsForDebug(mrls);
		this.context = context;
		medias = new ArrayList<Media>();
		for (String mrl : mrls){
			Media m = new Media();
			m.mrl = mrl;
			m.lengthMs = -1;
			medias.add(m);
		}
		
		this.headers = headers;
		this.context = context;
		
		curMedia = 0;
	}
	
	private void printMrlsForDebug(List<String> mrls){
		Log.d(TAG, "mrl");
		int i=0;
		for (String s : mrls){
			Log.d(TAG, "" + i + "==" + s);
			i ++;
		}
	}
	
	private String createAllWinnerUrl(List<String> mrls, String fileName){
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(fileName));
			for (int i=0; i<mrls.size(); i++){
				buf.write(mrls.get(i));
				buf.newLine();
			}
	        buf.flush();
	        buf.close(); 
	        
	        Runtime.getRuntime().exec("chmod 644 " + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "http://" + fileName;
	}
	
	private List<String> createAllWinnerPlayList(List<String> mrls){
		String filesDir = context.getFilesDir().getAbsolutePath();
		final String tmpFile = filesDir + "/tmpfile.list";
		final String tmpFileExt = ".list";
		int maxMrlNum = 200;	//one play list support 200 mrl at most.
		List<String> newMrls = new ArrayList<String>(); 
		int []subListSizes = calculateSubListSizes(mrls.size(), maxMrlNum);
		int offset = 0;
		for (int i=0; i< subListSizes.length; i++){
			String fileName = tmpFile + i + tmpFileExt;
			List<String> subMrls = mrls.subList(offset, offset+subListSizes[i]);
	        String url = createAllWinnerUrl(subMrls, fileName);
	        newMrls.add(url);
	        offset += subListSizes[i];
		}
        return newMrls;
	}
	
	/**
	 * Splits total into numOfSubList near-equal parts, with larger parts first: 401 with 200 gives
	 * 3 parts of 134, 134 and 133. An exact multiple still adds a part, so 400 gives 134, 133 and
	 * 133, and 0 gives one empty part.
	 */
	private int []calculateSubListSizes(int total, int desiredSize){
		int numOfSubList = (total + desiredSize)/desiredSize;
		int minSizeOfSubList = total/numOfSubList;
		int remainder = total - minSizeOfSubList * numOfSubList;
		int []subListSizes = new int[numOfSubList];
		for (int i=0; i<numOfSubList; i++){
			subListSizes[i] = minSizeOfSubList + (remainder > 0 ? 1 : 0);
			remainder --;	//minus 1
		}
		return subListSizes;
	}

	@Override
	public void setSubtitle(String subtitleUrl, String subtitleMimeType) {
		this.subtitleUrl = subtitleUrl;
		this.subtitleMimeType = subtitleMimeType;
	}

	@Override
	public void start() {
		if (mediaPlayer != null)
			mediaPlayer.start();	
	}

	@Override
	public void pause() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		// Returns 0 while no piece's length is known.
		return getDurationBeforeIndex(medias.size());				
	}
	
	private int getBaseDuration(){
		int base = -1;
		Iterator<Media> iter =  medias.iterator();
		while (iter.hasNext()){
			Media m = iter.next();
			if (m.lengthMs > 0){
				base = m.lengthMs;
				break;
			}
		}
		return base;
	}
	
	/* 
	 * real duration = duration + (length a split mrl < 0 ? baseDuration: lengthMs);
	 * Pos is a real pos, it can be lengther than duration if the last split file's lenght is less than baseDuration;
	 */
	private int getDurationBeforeIndex(int index){
		int duration = 0;
		int baseDuration = getBaseDuration();
		if (baseDuration < 0){
			return 0;
		}else {
			int count = index >= medias.size() ? medias.size() : index;
			for (int i=0; i<count; i++){
				Media m = medias.get(i);
				if (m.lengthMs > 0){
					duration += m.lengthMs; 
				}else {
					duration += baseDuration;
				}
			}
		}
		return duration;
	}
	
	@Override
	public int getCurrentPosition() {
		int currentPos = 0;
		if (isSeeking){
			//report the seek target while seeking
			currentPos = seekPos;
		}else if (mediaPlayer != null){
			// Start of the current piece on the timeline plus the player's position inside that
			// piece.
			currentPos = getDurationBeforeIndex(curMedia) + mediaPlayer.getCurrentPosition();
		}
		
		return currentPos;
	}

	@Override
	public void seekTo(int pos) {
		seekEventTime = System.currentTimeMillis();
		seekPos = pos;
		// While no length is known getDuration is 0 and the target is kept as it is.
		if (getDuration() > 0 && pos  >= getDuration() - 2000){
			seekPos = pos - 2000;//seeking near the end goes 2 seconds back
		}
		isSeeking = true;
		if (seekHandler != null){
			// Removing the pending message first leaves only one SEEK queued after several quick
			// seekTo calls.
			seekHandler.removeMessages(SEEK);
			seekHandler.sendEmptyMessageDelayed(SEEK, SEEK_PERIOD);
		}
	}
	
	/**
	 * Example: with lengths [600000, -1, -1] a target of 700000 maps to piece 1 at offset 100000.
	 * A different piece, or a stopped player, is rebuilt and onPrepared applies the offset;
	 * otherwise the playing player seeks directly.
	 */
	private void seekInList(int seekPos){
		int index = timeToIndex(seekPos);
		mSeekWhenPrepared = seekPos - getDurationBeforeIndex(index);
		Log.d(TAG, "index=" + index + ", seekPos=" + seekPos + ", curMedia=" + curMedia + ", mSeekWhenPrepared=" + mSeekWhenPrepared);
		if (index !=  curMedia){
			curMedia = index;
			Log.d(TAG, "seekInList: " + curMedia);
			playCurrentMediaAsyn();
		}else if (!isPlaying()){
			Log.d(TAG, "isPlaying: " + curMedia);
			playCurrentMediaAsyn();
		}else{
			mediaPlayer.seekTo(mSeekWhenPrepared);
		}
	}
	
	/**
	 * A target exactly at a piece's end stays in that piece, a target past the total maps to the
	 * last piece, and with no known length it maps to piece 0.
	 */
	private int timeToIndex(int timePos){
		int index = 0;
		int baseLength = getBaseDuration();
		if (baseLength < 0){
			index = 0;
		}else {
			int remaining = timePos;
			int i = 0;
			for (i=0; i<medias.size(); i++){
				Media m = medias.get(i);
				if (m.lengthMs < 0){
					remaining -= baseLength;
				}else {
					remaining -= m.lengthMs;
				}
				if (remaining <= 0)	break;
			}
			
			if (i == medias.size()){
				i = medias.size()-1;
			}
			index = i;
		}
		return index;
	}

	@Override
	public boolean isPlaying() {		
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {	
		 return mediaPlayer == null ? 0: mCurrentBufferPercentage;
	}

	@Override
	public boolean canPause() {		
		return true;
	}

	@Override
	public boolean canSeekBackward() {		
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public void reset() {
		if (mediaPlayer != null)
			mediaPlayer.reset();
	}

	@Override
	public void release() {
		// Holding playLock keeps release from running in the middle of a rebuild, and released
		// stops any rebuild still waiting for the lock.
		synchronized(playLock){
			released = true;
			if (mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
	}

	@Override
	public void prepare(SurfaceHolder surfaceHolder) {
		// Every later rebuild attaches to this stored holder.
		this.surfaceHolder = surfaceHolder;
		Log.d(TAG, "prepare: " + curMedia);
		playCurrentMediaAsyn();
	}
	
	private void playCurrentMedia(){
		synchronized(playLock){
			// A rebuild that was waiting when release() ran makes no new player.
			if (released)
				return;
			// The old player is always released and cleared here, so each call builds a new player
			// through initMediaPlayer.
			if (mediaPlayer != null){
				MediaPlayer oldPlayer = mediaPlayer;
				mediaPlayer = null;
				oldPlayer.release();
			}
			
			
			if (mediaPlayer == null){
				initMediaPlayer(surfaceHolder);		
			}else {
				mediaPlayer.reset();
			}
			
			Log.d(TAG, "current media: " + curMedia);
			try {
				mediaPlayer.setDataSource(context, getCurrentMediaUri(), headers);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException from setDataSource is reported to the error listener as what and
				// extra -1.
				if (mOnErrorListener != null)
					mOnErrorListener.onError(this, -1, -1);
			}			
		}	
	}
	
	private void playCurrentMediaAsyn(){
		// Each call starts its own thread; playLock lets only one rebuild run at a time.
		Thread thread = new Thread(){
			public void run(){
				playCurrentMedia();
			}
		};
		thread.start();
	}
	
	private boolean playNextMedia(){
		boolean hasNext = false;
		// Moves on only when a next piece exists, and reports whether it did.
		if (getMedia(curMedia + 1) != null){
			curMedia ++;
			Log.d(TAG, "play next media: " + curMedia);
			playCurrentMediaAsyn();
			hasNext = true;
		}
		
		return hasNext;
	}
	
	private void initMediaPlayer(SurfaceHolder surfaceHolder){
		mediaPlayer = new MediaPlayer();
		// A single listener object receives every player callback and forwards it with this
		// MXPlayer as the source.
		mediaPlayer.setOnPreparedListener(mediaPlayerListener);
		mediaPlayer.setOnVideoSizeChangedListener(mediaPlayerListener);
		mediaPlayer.setOnCompletionListener(mediaPlayerListener);
		mediaPlayer.setOnErrorListener(mediaPlayerListener);
		mediaPlayer.setOnBufferingUpdateListener(mediaPlayerListener);
		mediaPlayer.setOnSeekCompleteListener(mediaPlayerListener);
		mediaPlayer.setOnInfoListener(mediaPlayerListener);
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
	}
	
	private Uri getCurrentMediaUri(){
		Media m = getMedia(curMedia);
		return m == null ? null : Uri.parse(m.mrl);
	}
	
	/**
	 * Returns null for any index outside the list.
	 */
	private Media getMedia(int index){
		Media m = null;
		if (index >= 0 && index  < medias.size()){
			m = medias.get(index);
		}
		return m;
	}
	
	private class MediaPlayerListener  implements
	MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
	MediaPlayer.OnVideoSizeChangedListener
	{

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.d(TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
			if (mOnVideoSizeChangedListener != null)
				mOnVideoSizeChangedListener.onVideoSizeChanged(MXPlayer.this, width, height);
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.d(TAG, "onSeekComplete");
			isSeeking=false;
			mSeekWhenPrepared = -1;
			if (mOnSeekCompleteListener != null)
				mOnSeekCompleteListener.onSeekComplete(MXPlayer.this);
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "onPrepared");
			// The pending offset is read and cleared before the seek, so each offset is applied at
			// most once.
			int seekToPosition = mSeekWhenPrepared;
			mSeekWhenPrepared = -1;
			Log.v(TAG,"seekPos," + seekToPosition);
			 
            if (seekToPosition >= 0) {           	
              try {
            	  mp.seekTo(seekToPosition);
              }catch (Exception e) {
            	  e.printStackTrace();
            	  Log.i(TAG,"error of onPrepared-->mp.seekTo(seekPos)");
              }
            	
            }
            
            try {
            	// Stores the prepared piece's length, which later duration, position and index
            	// sums then use; a missing piece or a failed getDuration is only logged.
            	getMedia(curMedia).lengthMs = mp.getDuration();
            }catch (Exception e) {
				  e.printStackTrace();
				  Log.i(TAG,"error of onPrepared-->mp.getDuration()");
			}
			
			
    		if (mOnPreparedListener != null)
    			mOnPreparedListener.onPrepared(MXPlayer.this);
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "onInfo, what:" + what + ", extra:" + Integer.toHexString(extra));
			return mOnInfoListener != null && mOnInfoListener.onInfo(MXPlayer.this, what, extra);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "onError, what:" + what + ", extra:" + Integer.toHexString(extra));
			return mOnErrorListener != null && mOnErrorListener.onError(MXPlayer.this, what, extra);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion");
			// Reaching the end of a piece plays the next one; the listener hears of completion
			// only after the last piece, and only when no seek is pending.
			boolean playingNext = playNextMedia();
			if (!playingNext && !isSeeking && mOnCompletionListener != null){
				mOnCompletionListener.onCompletion(MXPlayer.this);
			}
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (percent < 99)
				Log.d(TAG, "onBufferingUpdate, percent:" + percent);
			// Kept for getBufferPercentage, which reports 0 while there is no player.
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null)
				mOnBufferingUpdateListener.onBufferingUpdate(MXPlayer.this, percent);
		}
	}

	@Override
	public void stop() {
		synchronized(playLock){
			if (mediaPlayer != null){
				mediaPlayer.stop();
			}
		}
	}

	@Override
	public String getCurrentMrl() {
		Media m = getMedia(curMedia);
		return m == null ? null:getMedia(curMedia).mrl;
	}

	private class SeekHandler extends Handler{

		public SeekHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Example: seekTo at 0 ms and again at 600 ms; the message at 1000 ms sees 400 ms
			// elapsed and is sent again for 600 ms later, so the seek runs at 1600 ms.
			if(isSeeking){
	              long elapsed = System.currentTimeMillis() - seekEventTime;
	              if (elapsed < SEEK_PERIOD){
	                  removeMessages(SEEK);
	                  sendEmptyMessageDelayed(SEEK, SEEK_PERIOD - elapsed);
	              }else {
					seekInList(seekPos);
	              }
	        }
		}				
	}

	public int getCacheSize() {
		// The current player, which may be null, is passed on as it is.
		return mCacheOperator.getCacheSize(mediaPlayer);
	}

	public boolean setCacheSize(int minCacheSize, int maxCacheSize,
			int playPoint) {
		return mCacheOperator.setCacheSize(mediaPlayer, minCacheSize, maxCacheSize, playPoint);
	}

	public int getBitRate() {
		return mCacheOperator.getBitRate(mediaPlayer);
	}

	public int getPercentToPlayPoint() {		
		return mCacheOperator.getPercentToPlayPoint();
	}
}
