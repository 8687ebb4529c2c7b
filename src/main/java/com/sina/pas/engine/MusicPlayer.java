/*
 * Wraps one shared Android MediaPlayer that streams a URL in a loop and reports its state to a
 * single listener. play creates the player and prepares it asynchronously; onPrepared then starts
 * it unless a pause arrived in the meantime. Two flags block playback: mPaused is set by pause and
 * cleared by play and resume, and it stops the automatic start after preparing; mPausedByUser
 * blocks resume until play is called again. Stopping, whether normal or after an error, detaches
 * the callbacks, releases the player on a new thread and forgets the URL. Status notices pass
 * through a Handler, so the listener runs on the looper of the thread that created the singleton.
 */
package com.sina.pas.engine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sina.pas.common.SinaLog;

public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener
{
	/**
	 * These callbacks are delivered later through StatusHandler, never directly from the method
	 * that changed the state.
	 */
	public interface OnStatusChangedListener
	{
		void onMusicPreparing();

		void onMusicPlaying();

		void onMusicPaused();

		void onMusicStopped();
		
		void onMusicError();
	}

	/**
	 * Message codes in StatusHandler; each code maps to one listener method.
	 */
	private static final int MSG_STATUS_PREPARING = 0;
	private static final int MSG_STATUS_PLAYING = 1;
	private static final int MSG_STATUS_PAUSED = 2;
	private static final int MSG_STATUS_STOPPED = 3;
	private static final int MSG_STATUS_ERROR = 4;
	
	class StatusHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// The listener is read when the message is handled, not when it is posted. A listener
			// swapped or cleared in between gets the message, or nobody does.
			if (mStatusListener != null) {
				switch (msg.what) {
				case MSG_STATUS_PREPARING:
					mStatusListener.onMusicPreparing();
					break;
					
				case MSG_STATUS_PLAYING:
					mStatusListener.onMusicPlaying();
					break;

				case MSG_STATUS_PAUSED:
					mStatusListener.onMusicPaused();
					break;

				case MSG_STATUS_STOPPED:
					mStatusListener.onMusicStopped();
					break;

				case MSG_STATUS_ERROR:
					mStatusListener.onMusicError();
					break;
					
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Takes sole ownership of the player. stop and stopOnError set mPlayer to null right after
	 * starting this thread, so the released instance is never used again.
	 */
	class ReleaseRunnable implements Runnable
	{
		private MediaPlayer mp;

		public ReleaseRunnable(MediaPlayer mp)
		{
			this.mp = mp;
		}

		@Override
		public void run()
		{
			if (mp != null) {
				SinaLog.d("release media player in thread.");
				mp.release();
			}
		}
	}
	
	/*********************************************************
	 * 单例模式
	 **********************************************************/

	private static MusicPlayer sInstance = null;

	/**
	 * Created on the first call. The Handler field is built at that moment, tying notifications to
	 * the calling thread's looper.
	 */
	public static MusicPlayer getInstance()
	{
		if (sInstance == null)
			sInstance = new MusicPlayer();
		return sInstance;
	}

	private MusicPlayer()
	{
	}

	/*********************************************************
	 * 其它变量
	 **********************************************************/
	private String mUrl;

	private MediaPlayer mPlayer;

	private OnStatusChangedListener mStatusListener;

	private Handler mHandler = new StatusHandler();

	/**
	 * True from a successful prepareAsync until onPrepared; resume does nothing while it is set.
	 */
	private boolean mPreparing = false;
	private boolean mPaused = false;
	private boolean mPausedByUser = false;

	/*********************************************************
	 * 公共接口
	 **********************************************************/
	
	public void setStatusListener(OnStatusChangedListener listener)
	{
		mStatusListener = listener;
	}

	public void setUrl(String url)
	{
		// Switching from one set URL to a different one stops and releases the current player, so
		// the next play prepares the new URL. Setting the first URL, or the same URL again, keeps
		// the player.
		if (!TextUtils.isEmpty(mUrl) && !TextUtils.equals(mUrl, url)) {
			stop();
		}
		mUrl = url;
	}
	
	public void notifyAudioPreparing()
	{
		// Posts nothing when no listener is set, so a listener added later does not receive
		// earlier states.
		if (mStatusListener != null) {
			mHandler.sendEmptyMessage(MSG_STATUS_PREPARING);
		}
	}
	
	public void notifyAudioPlaying()
	{
		if (mStatusListener != null) {
			mHandler.sendEmptyMessage(MSG_STATUS_PLAYING);
		}
	}

	public void notifyAudioPaused()
	{
		if (mStatusListener != null) {
			mHandler.sendEmptyMessage(MSG_STATUS_PAUSED);
		}
	}

	public void notifyAudioStopped()
	{
		if (mStatusListener != null) {
			mHandler.sendEmptyMessage(MSG_STATUS_STOPPED);
		}
	}
	
	public void notifyAudioError()
	{
		if (mStatusListener != null) {
			mHandler.sendEmptyMessage(MSG_STATUS_ERROR);
		}
	}
	
	// ========== 播放控制 ==========
	
	public void play()
	{
		// Clears both pause flags, so an explicit play overrides a user pause. An existing player
		// goes through resume, which starts it only if it is prepared and idle.
		mPaused = false;
		mPausedByUser = false;
		if (mPlayer == null) {
			if (TextUtils.isEmpty(mUrl)) {
				SinaLog.d("play: audio url is empty.");
				
			} else {
				mPlayer = new MediaPlayer();
				try {
					SinaLog.d("play: set data source: " + mUrl);
					mPlayer.setDataSource(mUrl);
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setOnPreparedListener(this);
					mPlayer.setOnCompletionListener(this);
					mPlayer.setOnErrorListener(this);
					// With looping on, playback normally never reaches onCompletion.
					mPlayer.setLooping(true);
					
					SinaLog.d("play: prepare audio async.");
					mPlayer.prepareAsync();
					mPreparing = true;
					this.notifyAudioPreparing();
					
				} catch (Exception e) {
					SinaLog.e(e, "play: encounter error: %s", e.getMessage());
					
					// If any setup step or prepareAsync throws, mPreparing is never set. The new
					// player is released and the listener receives onMusicError.
					stopOnError();
				}
			}
			
		} else {
			SinaLog.d("play: resume audio.");
			resume();
		}
	}

	public void resume()
	{
		// The checks run in order. start is reached only for an existing player that is not
		// playing, has finished preparing and was not paused by the user.
		mPaused = false;
		if (mPlayer == null) {
			SinaLog.d("resume: player is null");
			
		} else if (mPlayer.isPlaying()) {
			SinaLog.d("resume: audio is playing");
			
		} else if (mPreparing) {
			SinaLog.d("resume: audio is preparing");
			
		} else if (mPausedByUser) {
			SinaLog.d("resume: audio is paused by user");
			
		} else {
			SinaLog.d("resume, url: " + mUrl);
			mPlayer.start();
			this.notifyAudioPlaying();
		}
	}

	public void pause()
	{
		// The flag is set even when nothing is playing, so a preparation still in flight will not
		// start on its own in onPrepared.
		mPaused = true;
		if (mPlayer == null) {
			SinaLog.d("pause, player is null");
			
		} else if (mPlayer.isPlaying()) {
			SinaLog.d("pause audio");
			mPlayer.pause();
			this.notifyAudioPaused();
		
		} else {
			SinaLog.d("pause, audio is not playing");
		}
	}

	public void pauseByUser()
	{
		// mPaused is left unchanged. onPrepared still calls resume, which then stops at the
		// user-pause check.
		mPausedByUser = true;
		if (mPlayer == null) {
			SinaLog.d("pause2, player is null");
			
		} else if (mPlayer.isPlaying()) {
			SinaLog.d("pause2 audio");
			mPlayer.pause();
			this.notifyAudioPaused();
		
		} else {
			SinaLog.d("pause2, audio is not playing");
		}
	}
	
	public void stop()
	{
		// Notifies stopped even without a player, so the UI can reset either way.
		if (mPlayer == null) {
			SinaLog.d("stop: player is null");
			this.notifyAudioStopped();
			
		} else {
			// Listeners are detached first so the player being released sends no more callbacks to
			// this object.
			mPlayer.setOnPreparedListener(null);
			mPlayer.setOnCompletionListener(null);
			mPlayer.setOnErrorListener(null);

			if (mPlayer.isPlaying()) {
				SinaLog.d("stop: audio is still playing");
				mPlayer.stop();
			}
			
			SinaLog.d("stop: release audio");
			new Thread(new ReleaseRunnable(mPlayer)).start();
			mPlayer = null;
			mUrl = null;
			this.notifyAudioStopped();
		}
	}
	
	/**
	 * Same teardown as stop, but it reports an error, and it reports nothing when there is no
	 * player.
	 */
	private void stopOnError()
	{
		if (mPlayer == null) {
			SinaLog.d("stop2: player is null");
			
		} else {
			mPlayer.setOnPreparedListener(null);
			mPlayer.setOnCompletionListener(null);
			mPlayer.setOnErrorListener(null);
			
			if (mPlayer.isPlaying()) {
				SinaLog.d("stop2: audio is still playing");
				mPlayer.stop();
			}
			
			SinaLog.d("stop2: release audio");
			new Thread(new ReleaseRunnable(mPlayer)).start();
			mPlayer = null;
			mUrl = null;
			this.notifyAudioError();
		}
	}

	/*********************************************************
	 * 播放事件回调
	 **********************************************************/
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Cleared before resume runs, otherwise resume would return at its preparing check.
		mPreparing = false;
		
		SinaLog.d("onPrepared: activity is paused? " + mPaused);
		if (!mPaused) {
			resume();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		SinaLog.d("onCompletion: could not be here");
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		SinaLog.d("onError, what: %d, extra: %d", what, extra);
		
		stopOnError();
		
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}
}
