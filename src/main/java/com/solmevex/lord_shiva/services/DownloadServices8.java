/*
 * Downloads one song per intent. When the downloadNextSong extra is "downloadNext", it takes the
 * first stored row without a path, copies its URL into the app files directory, and records the
 * file path. It then posts notification 2, whose tap broadcasts ACTION_PLAY with the url and
 * title. Other intents, or no pending song, do nothing, and each later song needs another intent.
 */
package com.solmevex.lord_shiva.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solmevex.lord_shiva.CommonMethods;
import com.solmevex.lord_shiva.Constants;
import com.solmevex.lord_shiva.NotificationHelper;
import com.solmevex.lord_shiva.reemparser.ReemParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadServices8 extends IntentService
{
	public DownloadServices8()
	{
		super("DownloadServices8");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String[][] astrSongs = "downloadNext".equals(intent.getStringExtra("downloadNextSong")) ? CommonMethods.getSongs(this, "path IS NULL") : null;
		if(astrSongs == null)
			return;
		String[] astrSong = astrSongs[0];
		// The file is named after the grid, the table's primary key, so each song gets its own
		// file.
		File file = new File(getFilesDir(), astrSong[Constants.SONG_GRID]);
		try(InputStream in = new URL(astrSong[Constants.SONG_URL]).openStream())
		{
			// REPLACE_EXISTING overwrites a file left by an earlier failed attempt.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch(IOException e)
		{
			Log.e("DownloadServices8", astrSong[Constants.SONG_URL], e);
			// The path stays null, so the same song is chosen again by the next intent.
			return;
		}
		SQLiteDatabase db = ReemParser.getDatabase(this);
		// Once the path is set, PlaySong plays this file instead of the URL.
		db.execSQL("UPDATE songs SET path = ? WHERE grid = ?", new String[]{file.getPath(), astrSong[Constants.SONG_GRID]});
		db.close();
		Intent iTap = CommonMethods.getActionIntent(this, "com.solmevex.lord_shiva.ACTION_PLAY").putExtra("from", "downloadNotification")
				.putExtra("song_url", astrSong[Constants.SONG_URL]).putExtra("song_title", astrSong[Constants.SONG_TITLE]);
		NotificationHelper.post(this, 2, astrSong[Constants.SONG_TITLE], iTap);
	}
}
