/*
 * Loads the program lists on a worker thread, then opens MainActivity. It reads the program table,
 * fetches and stores each program's songs, and records failed lists in arrDirtyProgramList. It
 * then broadcasts the two start actions, and on the UI thread launches MainActivity with the
 * splash intent's extras and finishes.
 */
package com.solmevex.lord_shiva;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmevex.lord_shiva.reemparser.ReemParser;

import java.util.ArrayList;

public class SplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getPlainRecord uses blocking HttpURLConnection calls, which Android does not allow on
		// the main thread.
		new Thread(this::loadProgramLists).start();
	}

	private void loadProgramLists()
	{
		ReemParser parser = new ReemParser();
		ArrayList<String[][]> arrRecord = parser.getPlainRecord(ReemParser.getGatewayUrl("GETPROGRAMLIST"), this);
		// The program list is the first table of the response; a failure leaves zero programs, so
		// the loop below does nothing.
		Constants.astrListTitle = arrRecord == null || arrRecord.isEmpty() ? new String[0][] : arrRecord.get(0);
		Constants.astrProgramListSong.clear();
		Constants.arrDirtyProgramList.clear();
		for(int i = 0; i < Constants.astrListTitle.length; i++)
		{
			String[] list = Constants.astrListTitle[i];
			String[][] songs = parser.getListItems(list[Constants.LIST_TYPE], list[Constants.LIST_PROGRAM_ID], this);
			// Null entries are added too, so index i here matches index i in astrListTitle.
			Constants.astrProgramListSong.add(songs);
			if(songs == null)
				Constants.arrDirtyProgramList.add(i + "," + list[Constants.LIST_TYPE] + "," + list[Constants.LIST_PROGRAM_ID]);
		}
		CommonMethods.sendAction(this, "com.solmevex.lord_shiva.START_NOTIFY_SERVICE");
		CommonMethods.sendAction(this, "com.solmevex.lord_shiva.START_DOWNLOAD_SERVICE");
		runOnUiThread(() -> {
			// The extras are forwarded so notification song keys reach MainActivity.onCreate.
			startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
			finish();
		});
	}
}
