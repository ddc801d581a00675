package tv.galnotec.app;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;

/**
 * 播放器基类：播放接口与回调接口
 */
public abstract class XPlayer {

	public interface OnPreparedListener {
		void onPrepared(XPlayer player);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(XPlayer player, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(XPlayer player, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(XPlayer player, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(XPlayer player);
	}

	public interface OnCompletionListener {
		void onCompletion(XPlayer player);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(XPlayer player, int width, int height);
	}

	protected OnPreparedListener mOnPreparedListener;
	protected OnBufferingUpdateListener mOnBufferingUpdateListener;
	protected OnInfoListener mOnInfoListener;
	protected OnErrorListener mOnErrorListener;
	protected OnSeekCompleteListener mOnSeekCompleteListener;
	protected OnCompletionListener mOnCompletionListener;
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	public abstract void setDataSource(Context context, List<String> mrls, Map<String, String> headers);

	public abstract void setSubtitle(String subtitleUrl, String subtitleMimeType);

	public abstract void prepare(SurfaceHolder surfaceHolder);

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void reset();

	public abstract void release();

	/** 单位毫秒 */
	public abstract int getDuration();

	/** 单位毫秒 */
	public abstract int getCurrentPosition();

	/** 单位毫秒 */
	public abstract void seekTo(int pos);

	public abstract boolean isPlaying();

	public abstract int getBufferPercentage();

	public abstract boolean canPause();

	public abstract boolean canSeekBackward();

	public abstract boolean canSeekForward();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract String getCurrentMrl();
}
