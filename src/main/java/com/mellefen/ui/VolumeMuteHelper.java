/*
 * Process-wide helper that mutes and restores the music stream. getInstance creates the single
 * instance lazily, and that instance remembers the music volume at construction, using 5 when it
 * was 0. mute sets the volume to 0 and raises a flag; unmute restores the saved level only while
 * the flag is set.
 */
package com.mellefen.ui;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class VolumeMuteHelper {
	private static VolumeMuteHelper instance;
	private static final String TAG = VolumeMuteHelper.class.getSimpleName();
	private AudioManager audioManager;
	private static int savedVolume;
	private boolean muted;
	private Context context;
	
	private VolumeMuteHelper(Context context) {
		this.context = context;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// This keeps unmute from restoring silence: a stream at 0 on creation comes back at 5.
		if(savedVolume == 0)
			savedVolume = 5;
	}
	
	public static VolumeMuteHelper getInstance(Context context) {
		// The first caller's context is stored, and the contexts passed on later calls are
		// ignored.
		if(instance == null) {
			instance = new VolumeMuteHelper(context);
		}
		return instance;
	}
	
	public final void mute() {
		try {
			if(audioManager != null)
				audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			
			muted = true;
			// The flags value 0 asks setStreamVolume for no volume UI and no sound.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} catch (Exception localRemoteException) {
			Log.e(TAG, "RemoteException", localRemoteException);
		}
	}
	
	public final void unmute() {
		// unmute without an earlier mute does nothing, and a second unmute is also a no-op because
		// muted is cleared.
		if (muted) {
			if(audioManager != null)
				audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// This restores the level captured at construction, not the level just before mute was
			// called.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			muted = false;
		}
	}
}
