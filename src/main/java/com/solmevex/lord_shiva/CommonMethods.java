/*
 * Shared static helpers that the activities, services and receiver call into. They build and send
 * broadcasts to AudioPlayerBroadcastReceiver, read song rows from the local songs table opened by
 * ReemParser.getDatabase, fill HomeFragment's song list, queue the APK download and show error
 * alerts. Song rows are four-element arrays in the column order grid, title, url, path, indexed by
 * the Constants.SONG_* values, and ERR_MSG_SHOWN is true while one of these alerts is open.
 */
package com.solmevex.lord_shiva;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.solmevex.lord_shiva.reemparser.ReemParser;
import com.solmevex.lord_shiva.util.AudioPlayerBroadcastReceiver;

public class CommonMethods
{
	/**
	 * The intent names the receiver class explicitly, so the action string only chooses what the
	 * receiver does with it; the same intents are used for direct broadcasts and for notification
	 * PendingIntents.
	 */
	public static Intent getActionIntent(Context context, String strAction)
	{
		return new Intent(context, AudioPlayerBroadcastReceiver.class).setAction(strAction);
	}

	public static void sendAction(Context context, String strAction)
	{
		context.sendBroadcast(getActionIntent(context, strAction));
	}

	/**
	 * strWhere is inserted as SQL text and args fill its ? placeholders; each call opens its own
	 * database handle and closes it before returning.
	 */
	public static String[][] getSongs(Context context, String strWhere, String... args)
	{
		SQLiteDatabase db = ReemParser.getDatabase(context);
		Cursor cur = db.rawQuery("SELECT grid, title, url, path FROM songs WHERE " + strWhere, args);
		// The array is sized from the cursor count, so the loop index fills exactly that many
		// rows.
		String[][] songs = new String[cur.getCount()][];
		for(int i = 0; cur.moveToNext(); i++)
			songs[i] = new String[]{cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3)};
		cur.close();
		db.close();
		// When nothing matches, the result is null rather than an empty array, and callers such as
		// getSongDetails test for null.
		return songs.length == 0 ? null : songs;
	}

	public static String[] getSongDetails(String strUrl, Context context)
	{
		String[][] songs = getSongs(context, "url = ?", strUrl);
		// url is not the primary key, so if several rows share a url, the first row the query
		// returns is used.
		return songs == null ? null : songs[0];
	}

	public static String[][] getProgramSongListFromDatabase(String strTitle, Context context)
	{
		// Finds the program by case-insensitive title among the lists that SplashActivity loaded,
		// then reads songs whose list column equals that program's id. The result is null when no
		// title matches or no songs are stored.
		for(String[] list : Constants.astrListTitle)
			if(list[Constants.LIST_TITLE].equalsIgnoreCase(strTitle))
				return getSongs(context, "list = ?", list[Constants.LIST_PROGRAM_ID]);
		return null;
	}

	public static boolean CheckSongExistsinPlayerQueue(String[] song)
	{
		// Songs are matched by URL only, so two rows with the same url count as one queued song.
		for(String[] queued : Constants.player_queue)
			if(queued[Constants.SONG_URL].equals(song[Constants.SONG_URL]))
				return true;
		return false;
	}

	public static void CallSongListAdapter(Context context, final String[][] data)
	{
		// Null data gives an empty list instead of an exception.
		String[] titles = new String[data == null ? 0 : data.length];
		for(int i = 0; i < titles.length; i++)
			titles[i] = data[i][Constants.SONG_TITLE];
		HomeFragment.lv_SongList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
		// The lambda captures data, so a tap plays the row at the same position as the title
		// shown.
		HomeFragment.lv_SongList.setOnItemClickListener((parent, view, position, id) -> MainActivity.PlaySong(data[position]));
	}

	/**
	 * The file is saved in the app's external Downloads folder under Constants.apkName; strUrl is
	 * used exactly as given.
	 */
	public static void UpdateApp(String strUrl, Context context)
	{
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(strUrl))
				.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, Constants.apkName));
	}

	public static void openConnectionTimeoutAlert(Context context)
	{
		openAlert(context, R.string.err_timeout);
	}

	public static void openInternalServerAlert(Context context)
	{
		openAlert(context, R.string.err_server);
	}

	public static void openNetworkAlert(Context context)
	{
		openAlert(context, R.string.err_network);
	}

	private static void openAlert(Context context, int iMessage)
	{
		// The flag stays true from show until the dismiss listener clears it.
		Constants.ERR_MSG_SHOWN = true;
		new AlertDialog.Builder(context)
			.setMessage(iMessage)
			.setPositiveButton(android.R.string.ok, null)
			.setOnDismissListener(dialog -> Constants.ERR_MSG_SHOWN = false)
			.show();
	}
}
