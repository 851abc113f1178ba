/*
 * Main screen and static playback control. onCreate stores the activity in cContext, wires the
 * buttons, the notification helper and the call-state listener, then may start a song from intent
 * extras. PlaySong releases the old player, prepares a new one from a local path or the URL,
 * requests audio focus, starts it, and updates the drawer handle and the notification. Completion
 * chains to playNext through player_queue. The static members are used by listeners and the
 * receiver, so onCreate must run first to set cContext, mainPlayerDrawer and mNotificationHelper.
 */
package com.solmevex.lord_shiva;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.solmevex.lord_shiva.util.AudioFocusChange;

import java.io.IOException;

public class MainActivity extends Activity
{
	public static Activity cContext;
	public static boolean isOnResume, appExited;
	public static NotificationHelper mNotificationHelper;
	public static SlidingDrawer mainPlayerDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cContext = this;
		appExited = false;
		setContentView(R.layout.activity_main);
		mainPlayerDrawer = findViewById(R.id.mainPlayerDrawer);
		GenericOnTouchListener listener = new GenericOnTouchListener();
		findViewById(R.id.btnPlay).setOnTouchListener(listener);
		findViewById(R.id.btnPause).setOnTouchListener(listener);
		mNotificationHelper = new NotificationHelper(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

		Intent iIntent = getIntent();
		// noti_songDetails carries a full song row, as NotifyService attaches it to its tap
		// intent.
		if(iIntent.getStringArrayExtra("noti_songDetails") != null)
			PlaySong(iIntent.getStringArrayExtra("noti_songDetails"));
		if("songInfoNotification".equals(iIntent.getStringExtra("from1")))
			PlaySong(CommonMethods.getSongDetails(iIntent.getStringExtra("song_url"), this));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isOnResume = true;
		// The RELOAD broadcast goes out on every resume while any program list is still marked as
		// failed.
		if(!Constants.arrDirtyProgramList.isEmpty())
			CommonMethods.sendAction(this, Constants.RELOAD);
	}

	@Override
	protected void onDestroy()
	{
		appExited = true;
		super.onDestroy();
	}

	public static void PlaySong(String[] astrSong)
	{
		if(GenericOnTouchListener.mediaPlayer != null)
			GenericOnTouchListener.mediaPlayer.release();
		// The static field lets the touch listener and the pause code reach the current player.
		MediaPlayer mediaPlayer = GenericOnTouchListener.mediaPlayer = new MediaPlayer();
		try
		{
			// A path stored by DownloadServices8 takes precedence over streaming the URL.
			mediaPlayer.setDataSource(astrSong[Constants.SONG_PATH] != null ? astrSong[Constants.SONG_PATH] : astrSong[Constants.SONG_URL]);
			mediaPlayer.setOnCompletionListener(mp -> playNext());
			// prepare() blocks until the source is ready. On an IOException nothing after it runs:
			// there is no focus request and no change to the current URL, the title or the
			// notification.
			mediaPlayer.prepare();
		}
		catch(IOException e)
		{
			Log.e("PlaySong", astrSong[Constants.SONG_URL], e);
			return;
		}
		((AudioManager) cContext.getSystemService(AUDIO_SERVICE)).requestAudioFocus(new AudioFocusChange(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mediaPlayer.start();
		// playNext and firePlayButtonTouch compare against this URL.
		Constants.strCurrentSong_URL = astrSong[Constants.SONG_URL];
		((TextView) mainPlayerDrawer.getHandle()).setText(astrSong[Constants.SONG_TITLE]);
		mNotificationHelper.createNotification(astrSong);
		Constants.bIsSongNoti = true;
	}

	private static void playNext()
	{
		// The loop stops at size - 1 so the last song has no successor. For a queue of three with
		// the current song at index 2, or not queued at all, playback simply ends.
		for(int i = 0; i < Constants.player_queue.size() - 1; i++)
			if(Constants.player_queue.get(i)[Constants.SONG_URL].equals(Constants.strCurrentSong_URL))
			{
				PlaySong(Constants.player_queue.get(i + 1));
				return;
			}
	}

	public static void firePauseButtonTouch()
	{
		if(GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying())
			GenericOnTouchListener.mediaPlayer.pause();
	}

	public static void firePlayButtonTouch(String strUrl)
	{
		// Resumes only when the URL matches the current song; GenericOnTouchListener always passes
		// the current URL.
		if(GenericOnTouchListener.mediaPlayer != null && strUrl.equals(Constants.strCurrentSong_URL))
			GenericOnTouchListener.mediaPlayer.start();
	}
}
