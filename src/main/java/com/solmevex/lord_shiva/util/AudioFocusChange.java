/*
 * Pauses playback when the app loses audio focus, unless an incoming call was flagged by
 * WhitePhoneStateListener; in that case the one focus change is ignored and the flag is cleared.
 */
package com.solmevex.lord_shiva.util;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solmevex.lord_shiva.GenericOnTouchListener;
import com.solmevex.lord_shiva.MainActivity;
import com.solmevex.lord_shiva.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener
{

	@Override
	public void onAudioFocusChange(int focusChange) {
		System.out.println("Focus "+focusChange);
		
		TelephonyManager telephony = (TelephonyManager)
				MainActivity.cContext.getSystemService(Context.TELEPHONY_SERVICE); 
		// A nonzero ringing flag means this focus change came from a ringing call, so it is
		// skipped and the flag is reset to 0, letting the next change be handled normally.
		if(WhitePhoneStateListener.iCallStateRinging == 0)
		{
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
				{

					if(GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying())
					{
						Log.e("InAudio","InAudio loss");
						AudioManager mAudioManager = (AudioManager)MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
						// Permanent loss gives up focus; a pending isOnResume flag is consumed
						// instead of pausing.
						mAudioManager.abandonAudioFocus(this);
						if(MainActivity.isOnResume)
						{
							MainActivity.isOnResume = false;
						}
						else
						{
							MainActivity.firePauseButtonTouch();
						}
					}
				}
				break;

			// Transient loss pauses but keeps focus; other focus codes, such as gains, do nothing.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

				Log.e("InAudio","InAudio loss transient");
				if(GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying())
					MainActivity.firePauseButtonTouch();
				break;
			}
		}
		else
		{
			WhitePhoneStateListener.iCallStateRinging = 0;
		}
	}

}
