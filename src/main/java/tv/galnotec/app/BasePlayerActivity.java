/*
 * Runs full-screen video playback on an Android surface, with a clock, loading and network tips,
 * and volume keys. Playback starts in playVideo only once both a URL list from play() and a
 * surface from surfaceCreated exist, so either may come first. Player events update the loading
 * tip, and the showBuffering runnable repeats the bitrate tip each second until buffering ends.
 * Each player event and the screen size feed adjustSurfaceSize, which resizes the surface by the
 * chosen surfaceSize mode. The handler's TIP_TIME message refreshes the clock once a second until
 * onStop or onDestroy removes it.
 */
package tv.galnotec.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.platform.YFPlatform;
import com.yf.platform.screen.YFScreen;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tv.galnotec.R;
import tv.galnotec.Utils;
import tv.galnotec.view.TipRelativeLayout;
import tv.galnotec.view.WoboToast;

@SuppressLint("HandlerLeak")
public class BasePlayerActivity extends Activity implements XPlayer.OnPreparedListener,
		XPlayer.OnBufferingUpdateListener, XPlayer.OnInfoListener,
		XPlayer.OnErrorListener, XPlayer.OnSeekCompleteListener,
		XPlayer.OnCompletionListener, XPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private String TAG = BasePlayerActivity.class.getSimpleName();


	protected FrameLayout mMainLayout;
	private List<String> mUrls;
	private boolean mNeedReset;

	protected SurfaceView mSurfaceView;

	private SurfaceHolder mSurfaceHolder;

	
	protected MXPlayer mMediaPlayer;
	
	protected int mVideoHeight;
	protected int mVideoWidth;

	private SimpleDateFormat mFormatter = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Serves both as the handler message code for the clock loop and as the tip slot id for the
	 * loading indicator.
	 */
	protected final int TIP_TIME=0;
	protected final int TIP_WIFI=1;
	private TipRelativeLayout mTipLayout;
	private TextView mTimeView;
	private TextView mPromptView;

	private AudioManager mAudioManager;

	public static final int SURFACE_AUTO = -1;
	public static final int SURFACE_BEST_FIT = 0;
	public static final int SURFACE_FIT_HORIZONTAL = 1;
	public static final int SURFACE_FIT_VERTICAL = 2;
	public static final int SURFACE_FILL = 3;

	public static final int SURFACE_16_9 = 4;
	public static final int SURFACE_4_3 = 5;

	public static final int SURFACE_ORIGINAL = 6;

	/**
	 * Holds one of the SURFACE_* modes; as an int field it starts at 0, which is SURFACE_BEST_FIT.
	 */
	protected int surfaceSize;

	private MediaListFileBuilder mediaListFileBuilder;

	private YFScreen yfscreen;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		// Window flags are applied before setContentView, and a failure here is only logged so the
		// activity still starts.
		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(flags, flags);
		}catch(Exception e){
			e.printStackTrace();
		}

		// Subclasses must assign mMainLayout and mSurfaceView here, since the next lines read
		// mSurfaceView and the overlay views are added to mMainLayout.
		setContentView();

		yfscreen=YFPlatform.obtainScreen(this);
		SurfaceHolder sh = mSurfaceView.getHolder();
		sh.addCallback(this);
		// Connectivity broadcasts drive the Wi-Fi tip; the receiver is unregistered in onDestroy.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Starts the self-rescheduling clock loop through the TIP_TIME message.
		showSysTime();
		Log.d(TAG, "showLoading, onCreate");
		showLoading();
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mediaListFileBuilder=new MediaListFileBuilder(this);
	}

	protected void setContentView(){

	}
	/**
	 * Passes both lists to the builder created in onCreate and returns what it builds, so this
	 * must not be called before onCreate.
	 */
	public List<String> createPlayList(List<String> urls,List<String> durations) {
		mediaListFileBuilder.setUrls(urls);
		mediaListFileBuilder.setDurations(durations);
		return mediaListFileBuilder.build();
	}

	/**
	 * Gives a pixel size as a percent of screen width, for example 3.5 on a 1920-pixel-wide screen
	 * gives 67.2; a negative width yields -1.
	 */
	private float getFontSizeByPercentOfScreen(float ratio){
		int width=yfscreen.getWidth();
		if(width<0){
			return -1;
		}else{
			return (width*ratio)/100;
		}
	}
	
	protected void play(String url) {
		play(url, false);
	}

	protected void play(List<String> urls) {
		play(urls, false);
	}

	protected void play(String url, boolean needReset) {
		List<String> urls = new ArrayList<String>();
		urls.add(url);
		play(urls, needReset);
	}

	/**
	 * Stores the list for playVideo, which plays now if the surface already exists or later from
	 * surfaceCreated.
	 */
	protected void play(List<String> urls, boolean needReset) {
		mUrls = urls;
		mNeedReset = needReset;
		playVideo();
	}

	
	public int getmVideoHeight() {
		return mVideoHeight;
	}

	public void setmVideoHeight(int mVideoHeight) {
		this.mVideoHeight = mVideoHeight;
	}

	public int getmVideoWidth() {
		return mVideoWidth;
	}

	public void setmVideoWidth(int mVideoWidth) {
		this.mVideoWidth = mVideoWidth;
	}

	protected MXPlayer createPlayer() {
		MXPlayer mp = new MXPlayer();
		mp.setOnPreparedListener(BasePlayerActivity.this);
		mp.setOnBufferingUpdateListener(BasePlayerActivity.this);
		mp.setOnInfoListener(BasePlayerActivity.this);
		mp.setOnErrorListener(BasePlayerActivity.this);
		mp.setOnSeekCompleteListener(BasePlayerActivity.this);
		mp.setOnCompletionListener(BasePlayerActivity.this);
		mp.setOnVideoSizeChangedListener(BasePlayerActivity.this);
		return mp;
	}

	private byte[] releaseLock = new byte[] {};
	/**
	 * Clearing the field under the lock means that, if several callers race, only one of them gets
	 * the old player, so each player is released once; the release itself runs on a new thread and
	 * does not block the caller.
	 */
	protected void releaseMediaPlayer() {
		synchronized (releaseLock) {
			final MXPlayer player = mMediaPlayer;
			mMediaPlayer = null;
			if (player != null) {
				// release off the calling thread
				new Thread() {
					public void run() {
						Log.d(TAG, "calling player.release()");
						player.release();
					};
				}.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		mHandler.removeMessages(TIP_TIME);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		if(mMediaPlayer!=null)
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		mHandler.removeMessages(TIP_TIME);
		super.onStop();
	}

	/**
	 * Does nothing until both the surface holder and the URL list are set; an existing player is
	 * reset and reused, otherwise a new one is made with this activity as every listener.
	 */
	private void playVideo() {
		
		long startTime=System.currentTimeMillis();
		if (mSurfaceHolder != null && mUrls != null) {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			} else {
				mMediaPlayer = createPlayer();				
			}

			MXPlayer mp = mMediaPlayer;
			try {
				if (mNeedReset) {
				}
				// Every data source is opened with a fixed User-Agent header.
				HashMap<String,String> headers=new HashMap<String, String>();
				headers.put("User-Agent","Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10");
				mp.setDataSource(this, mUrls,headers);
				mp.prepare(mSurfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.v("timespan", "playVideo:"+mUrls.get(0) + (System.currentTimeMillis()-startTime));
		}
	}

	private void printStack() {
		StackTraceElement[] s = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement st : s) {
			sb.append(st.toString());
			sb.append("\n");
		}
		Log.i(TAG, sb.toString());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "surfaceCreated called");
		mSurfaceHolder = holder;
		playVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		Log.v(TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed called");
		// Dropping the holder stops playVideo from preparing again until a new surface arrives.
		mSurfaceHolder = null;
		releaseMediaPlayer();
	}

	@Override
	public void onVideoSizeChanged(XPlayer mp, int width, int height) {
		Log.d(TAG, "onVideoSizeChanged called, w:h=" + width + ":" + height);
		adjustSurfaceSize();
	}

	@Override
	public void onSeekComplete(XPlayer player) {
		Log.v(TAG, "onSeekComplete called");
		Log.d(TAG, "hideLoading, onSeekComplete");
		hideLoading();
		// Stops the once-a-second loading refresh started by a buffering-start event.
		mHandler.removeCallbacks(showBuffering);
	}
	
	@Override
	public void onPrepared(XPlayer player) {
		Log.v(TAG, "onPrepared called");
		Log.d(TAG, "hideLoading, onPrepared");
		hideLoading();
		mHandler.removeCallbacks(showBuffering);

		// The video size is known once prepared, so the surface is sized before playback starts.
		adjustSurfaceSize();
	
		mMediaPlayer.start();
	}


	/**
	 * After resizing, the tip, clock and prompt views are removed and cleared, so the next call to
	 * their getters builds each one again and adds it back to mMainLayout.
	 */
	protected void setSurfaceSize(int width, int height) {
		Log.d(TAG, "setSurfaceSize: " + width + "," + height);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mSurfaceView
				.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mSurfaceView.setLayoutParams(lp);

		mMainLayout.removeView(mTipLayout);
		mMainLayout.removeView(mTimeView);
		mMainLayout.removeView(mPromptView);
		mTipLayout=null;
		mTimeView=null;
		mPromptView=null;
	}

	protected void setSurfaceSize(int size){
		this.surfaceSize=size;
		adjustSurfaceSize();
	}

	@SuppressLint("FloatMath")
	private void adjustSurfaceSize() {
		if(mMediaPlayer==null)return;
		int size=surfaceSize;
		mVideoWidth=mMediaPlayer.getVideoWidth();
		mVideoHeight=mMediaPlayer.getVideoHeight();
		int width=yfscreen.getWidth();
		int height=yfscreen.getHeight();

		// scale the video down so it fits on the screen
		if(mVideoWidth>width||mVideoHeight>height){
			float wRatio=mVideoWidth/(float)width;
			float hRatio=mVideoHeight/(float)height;
			float ratio=Math.max(wRatio, hRatio);
			mVideoWidth=(int) Math.ceil(mVideoWidth/ratio);
			mVideoHeight=(int)Math.ceil(mVideoHeight/ratio);
		}
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			return;
		}
		int w = width;
		int h = height;
		boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps the screen sides when they do not match the current orientation, so w is the width
		// as displayed.
		if ((w > h && isPortrait) || (w < h && !isPortrait)) {
			int i = w;
			w = h;
			h = i;
		}
		if (w * h == 0) {
			return;
		}
		double aspectRatio = mVideoWidth / (double) mVideoHeight;
		double displayRatio = w / (double) h;
		// SURFACE_FILL, SURFACE_AUTO and any other value match no case and keep the full screen
		// size.
		switch (size) {
			case SURFACE_BEST_FIT:
				// A narrower display than the video keeps the full width and shrinks the height;
				// otherwise it keeps the height and shrinks the width.
				if (displayRatio < aspectRatio)
					h = (int) (w / aspectRatio);
				else
					w = (int) (h * aspectRatio);
				break;
			case SURFACE_FIT_HORIZONTAL:
				h = (int) (w / aspectRatio);
				break;
			case SURFACE_FIT_VERTICAL:
				w = (int) (h * aspectRatio);
				break;
			case SURFACE_16_9:
				aspectRatio = 16.0 / 9.0;
				if (displayRatio < aspectRatio)
					h = (int) (w / aspectRatio);
				else
					w = (int) (h * aspectRatio);
				break;
			case SURFACE_4_3:
				aspectRatio = 4.0 / 3.0;
				if (displayRatio < aspectRatio)
					h = (int) (w / aspectRatio);
				else
					w = (int) (h * aspectRatio);
				break;
			case SURFACE_ORIGINAL:
				w = mVideoWidth;
				h = mVideoHeight;
				break;
		}
		if (w == 0 || h == 0) {
			// fall back to the full screen size
			w = width;
			h = height;
		}
		setSurfaceSize(w, h);
	}
	
	@Override
	public void onBufferingUpdate(XPlayer mp, int percent) {
		// Progress below 99 percent is logged.
		if (percent < 99)
			Log.v(TAG, "onBufferingUpdate called," + percent);
	}

	/**
	 * Clears the tip text, then shows the indicator with the player's bitrate only when a player
	 * exists and the bitrate lies between 0 and 20*1024*1024; otherwise the indicator is not
	 * shown.
	 */
	protected void showLoading() {
		TipRelativeLayout tipLayout = getTipView();
		tipLayout.setMessage("");
		MXPlayer player=mMediaPlayer;
		if(player!=null){
			int bitrate = player.getBitRate();
			if (bitrate >= 0 && bitrate<=20*1024*1024) {
				tipLayout.setMessage(bitrate + " KB/秒 ");
				tipLayout.show(TIP_TIME,R.drawable.giftest,true);
			}
		}
	}

	protected void showLoading(int percent){
		TipRelativeLayout tipLayout = getTipView();
		tipLayout.setPercent(percent);
		tipLayout.show(TIP_TIME,R.drawable.giftest, true);
	}

	protected void hideLoading() {
		TipRelativeLayout tipLayout = getTipView();
		tipLayout.hide(TIP_TIME);
	}

	/**
	 * Shows the loading tip again and reposts itself every second until onInfo, onPrepared or
	 * onSeekComplete removes it.
	 */
	protected Runnable showBuffering = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "showLoading, showBuffering");
			showLoading();
			mHandler.postDelayed(this, 1000);
		}
	};
	public boolean onInfo(XPlayer mp, int what, int extra) {

		Log.v(TAG, "onInfo called," + what);
		switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.d(TAG, "showLoading, MEDIA_INFO_BUFFERING_START");
				showLoading();
				// The repeat starts one second after the first tip so the bitrate text keeps
				// updating while buffering lasts.
				mHandler.postDelayed(showBuffering, 1000);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.d(TAG, "hideLoading, MEDIA_INFO_BUFFERING_END");
				hideLoading();
				mHandler.removeCallbacks(showBuffering);
				break;
		}
		// Every info code is reported as handled.
		return true;
	}

	public boolean onError(XPlayer mp, int what, int extra) {
		Log.v(TAG, "onError called");
		// Any error drops the player; the next playVideo call creates a new one.
		releaseMediaPlayer();
		return true;
	}

	public void onCompletion(XPlayer mp) {
		Log.v(TAG, "onCompletion called");
	}
	
	// 音量调节
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Up and down on the directional pad raise or lower the music stream volume and are
		// consumed; other keys go to the default handling.
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				adjustVolume(keyCode==KeyEvent.KEYCODE_DPAD_UP?AudioManager.ADJUST_RAISE:AudioManager.ADJUST_LOWER);
				break;}
			default:
				handled=super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	protected void adjustVolume(int direction) {
		final int flags = 49;
		final int suggestedStream = AudioManager.STREAM_MUSIC;
		mAudioManager.adjustSuggestedStreamVolume(direction, suggestedStream,flags);
	}
	
	protected void showMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	protected TextView getTimeView() {
		if (mTimeView != null)
			return mTimeView;
		mTimeView = new TextView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		// Text size is 3.5 percent of the screen width, in pixels.
		mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getFontSizeByPercentOfScreen(3.5f));
		mTimeView.setPadding(0,5,5,0);
		mMainLayout.addView(mTimeView, lp);
		return mTimeView;
	}

	public TextView getPromptView(){
		if(mPromptView!=null)return mPromptView;
		mPromptView=new TextView(this);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.LEFT;
		// Places the prompt 120 pixels above the bottom edge, for example at 960 on a
		// 1080-pixel-high screen.
		lp.topMargin=yfscreen.getHeight()-120;
		mPromptView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getFontSizeByPercentOfScreen(2.0f));
		mPromptView.setPadding(10,0,0,10);
		mMainLayout.addView(mPromptView,lp);
		return mPromptView;
	}

	protected void showSysTime() {
		// Schedules the next tick first, so the clock keeps running even when it is hidden.
		mHandler.sendEmptyMessageDelayed(TIP_TIME,1000);
		TextView timeView = getTimeView();
		timeView.setVisibility(View.VISIBLE);
		Date date = new Date();
		timeView.setText(mFormatter.format(date));
		// the clock is only visible around the full and half hour
		int minutes=date.getMinutes();
		// Minutes 29 and 59 are included as well, so the clock shows during the minute before each
		// half and full hour as well as at it.
		if(!(minutes==0||minutes==29||minutes==30||minutes==59)){
			timeView.setVisibility(View.INVISIBLE);
		}
	}

	protected TipRelativeLayout getTipView() {
		if (mTipLayout != null)
			return mTipLayout;
		mTipLayout = new TipRelativeLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity= Gravity.CENTER;
		mMainLayout.addView(mTipLayout, lp);
		return mTipLayout;
	}

	/**
	 * Shows the Wi-Fi icon in its own tip slot when there is no connection and hides it once the
	 * network returns.
	 */
	protected void handleReceiver(boolean connected){
		TipRelativeLayout tipLayout = getTipView();
		if (connected) {
			tipLayout.hide(TIP_WIFI);
		} else {
			tipLayout.show(TIP_WIFI,R.drawable.ic_player_wifi);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			boolean connected=Utils.checkNetwork(ctx);
			handleReceiver(connected);
		}
	};

	/**
	 * Forwards every message to the overridable handleMessage, so subclasses can add their own
	 * message codes next to TIP_TIME.
	 */
	protected Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BasePlayerActivity.this.handleMessage(msg);
		}
	};

	protected void removeMessages(int what){
		mHandler.removeMessages(what);
	}

	protected void removeCallbacks(Runnable r){
		mHandler.removeCallbacks(r);
	}

	protected void sendMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}
	protected void sendMessage(int what,long delay){
		mHandler.sendEmptyMessageDelayed(what,delay);
	}
	/**
	 * Only TIP_TIME is acted on here; other codes are left to subclasses that override this
	 * method.
	 */
	protected void handleMessage(Message msg) {
		int what=msg.what;
		switch (what){
			case TIP_TIME:
				showSysTime();
				break;
			default:
				break;
		}
	}

	protected void showMessageToast(String msg){
		new WoboToast(this).show(msg);
	}

	/**
	 * Formats a duration as h:mm:ss when it reaches an hour and as m:ss below that, for example
	 * 3725000 gives 1:02:05, 65000 gives 1:05 and -65000 gives -1:05.
	 */
	protected String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		DecimalFormat format = new DecimalFormat("00");
		// millis now holds the whole hours, so this branch is taken only for one hour or more.
		if (millis > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min)
					+ ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}
}
