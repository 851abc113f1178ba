/*
 * Touch listener shared by the play and pause buttons: when the finger lifts, btnPlay resumes the
 * current song and any other view pauses; it also holds the one MediaPlayer that MainActivity
 * replaces.
 */
package com.solmevex.lord_shiva;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

public class GenericOnTouchListener implements View.OnTouchListener
{
	public static MediaPlayer mediaPlayer;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(v.getId() == R.id.btnPlay)
				MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
			else
				MainActivity.firePauseButtonTouch();
		}
		return false;
	}
}
