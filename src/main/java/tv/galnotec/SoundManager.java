/*
 * Plays a navigation sound through one shared SoundPool when keys are pressed, at a loudness that
 * follows the music stream volume. getInstance stores the Context in a static field before the
 * first construction, because the private constructor reads it in initSounds. initSounds must run
 * before loadSounds, which loads the raw nav sound into slot 1. Every play path goes through
 * playSoundByOnKey and always plays slot 1, recording its stream ID so stopSound(1) can stop it.
 * cleanup releases the pool and clears the singleton, so the next getInstance builds a fresh one.
 */
package tv.galnotec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * 声音管理
 * 
 */
@SuppressLint("UseSparseArrays")
public class SoundManager
{

	// Sound Variables
	private AudioManager mAudioManager;
	private SoundPool mSoundPool;
	/**
	 * Maps a caller-chosen index to the sample ID that SoundPool.load returned.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	private HashMap<Integer, Integer> mStreamMap; // stream ID of each sound's latest play, which stop needs
	private static Context mContext;

	// Constructor
	private SoundManager()
	{
		initSounds();
		loadSounds();
	}

	/**
	 * Lazily created and reset to null by cleanup.
	 */
	private static SoundManager _instance = null;

	public static synchronized SoundManager getInstance(Context context)
	{
		// Replaced on every call, even when the existing instance is returned.
		mContext = context;
		if (_instance == null)
			_instance = new SoundManager();
		return _instance;
	}

	@SuppressWarnings("deprecation")
	private void initSounds()
	{
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mStreamMap = new HashMap<Integer, Integer>();
		// At most 4 sounds can play at once on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index, int soundId)
	{
		// Overwrites any sound already stored under index, including the key-press sound at 1.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	private void loadSounds()
	{
		mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.nav, 1));
	}

	public void playSoundByOnKey(int keyCode, KeyEvent event)
	{
		// 后退键和电源键不播放声音
		if (keyCode != KeyEvent.KEYCODE_BACK
				&& keyCode != KeyEvent.KEYCODE_POWER)
		{
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// 按媒体音量的比例播放
				float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Scales to 0..1, e.g. volume 5 of max 15 gives about 0.33 for both channels.
				streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mStreamMap.put(1, mSoundPool.play(mSoundPoolMap.get(1), streamVolume, streamVolume, 1, 0, 1.0f));
			}
		}
	}

	/**
	 * 发送声音
	 */
	public void playSoundByOnKeyDown(int keyCode)
	{
		playSoundByOnKey(keyCode, null);
	}

	public void playSound()
	{
		// DPAD_DOWN is simply a key that passes the back and power filter, so the sound always
		// plays.
		playSoundByOnKey(KeyEvent.KEYCODE_DPAD_DOWN, null);
	}

	public void stopSound(int index)
	{
		// Only index 1 is ever recorded, so other indexes do nothing here.
		Integer streamID = mStreamMap.get(index);
		if (streamID != null)
			mSoundPool.stop(streamID);
	}

	public void cleanup()
	{
		mSoundPool.release();
		// The old instance cannot play again after this, so callers must fetch a new one.
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
		_instance = null;
	}
}
