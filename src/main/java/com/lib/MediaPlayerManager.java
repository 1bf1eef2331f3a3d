/*
 * Manages a fixed table of looping MediaPlayer instances addressed by index, with a parallel flag
 * recording whether each slot is meant to be playing. init must run first to size both arrays, and
 * any later init call is ignored; loadRes then fills slots from resources, and the play, stop,
 * pause, resume and release calls act on one slot each. All state is static and shared by every
 * caller.
 */
package com.lib;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerManager {

	private static final String TAG = MediaPlayerManager.class.getSimpleName();

	private MediaPlayerManager() {
		Log.i(TAG, "MediaPlayerManager");
	}


	private static MediaPlayer[] s_BackgroundMusic = null;
	private static boolean[] s_IsMusicPlaying = null;
	/**
	 * Set by the first init so the arrays are created only once.
	 */
	private static boolean s_flag = false;
	private static int s_musicNum = 0;
	private static int s_loadedMusicNum = 0;


	public static void init(int musicNum) {
		Log.i(TAG, "init");
		if (!s_flag) {
			s_flag = true;
			s_BackgroundMusic = new MediaPlayer[musicNum];
			s_IsMusicPlaying = new boolean[musicNum];

			for (int i=0; i<musicNum; ++i) {
				s_IsMusicPlaying[i] = false;
			}

			s_loadedMusicNum = 0;
			s_musicNum = musicNum;
		}
	}


	public static void loadRes(Context context, int resId, int index) {
		// Loads only while fewer than musicNum loads have been counted, and the counter rises even
		// when a load is skipped: with musicNum 2, a third call loads nothing.
		if (s_loadedMusicNum < s_musicNum) {
			s_BackgroundMusic[index] = MediaPlayer.create(context, resId);
		}
		++s_loadedMusicNum;
	}


	public static void playMusic(int index) {
		// Skips slots already marked playing and slots that are empty or released.
		if (s_IsMusicPlaying[index] || null == s_BackgroundMusic[index]) {
	        return;
		}

        s_IsMusicPlaying[index] = true;
		if (null != s_BackgroundMusic[index]) {	
			// stop() puts the player into the Stopped state, from which prepare() is required
			// before start() can play it again from the beginning.
			s_BackgroundMusic[index].stop();
		}

		s_BackgroundMusic[index].setLooping(true);
		try {
			s_BackgroundMusic[index].prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		s_BackgroundMusic[index].start();
	}


	public static void stopMusic(int index) {
		if (!s_IsMusicPlaying[index]) {
	        return;
		}

		// The flag is cleared before stopping, so a later playMusic passes its guard and
		// re-prepares the player.
		s_IsMusicPlaying[index] = false;
		if (null != s_BackgroundMusic[index]) {	
			s_BackgroundMusic[index].stop();
		}	
	}


	public static void releaseMusic(int index) {
		if (null != s_BackgroundMusic[index]) {
			s_BackgroundMusic[index].release();
			// Nulling the slot makes later play, pause and resume calls skip it.
			s_BackgroundMusic[index] = null;
		}
	}


	public static void pauseMusic(int index) {
		if ((null != s_BackgroundMusic[index]) && s_IsMusicPlaying[index]) {
			// pause keeps the position, so resumeMusic continues from there instead of restarting.
			s_BackgroundMusic[index].pause();
			s_IsMusicPlaying[index] = false;
		}
	}	


	public static void resumeMusic(int index) {
		if ((null != s_BackgroundMusic[index]) && !s_IsMusicPlaying[index]) {			
			s_BackgroundMusic[index].start();
			s_IsMusicPlaying[index] = true;
		}	
	}	


	public static boolean isPlaying(int index) {
		return s_BackgroundMusic[index].isPlaying();
	}


	public static int getMusicCurrentPos(int index) {
		return s_BackgroundMusic[index].getCurrentPosition();
	}


	public static int getMusicTotalPos(int index) {
		return s_BackgroundMusic[index].getDuration();
	}
}
