/*
 * Looks up the row of the finished download by the id carried in the broadcast and reads its
 * status column.
 */
package com.solmevex.lord_shiva.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Listens for messages that download is completed.
 */

public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to -1 when the extra is absent; no download has that id, so moveToFirst fails
		// and the cursor is just closed.
		long receivedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager mgr = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);  
		DownloadManager.Query query = new DownloadManager.Query();  
		query.setFilterById(receivedID);         
		Cursor cur = mgr.query(query);
		int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
		if (cur.moveToFirst())  
		{  
			if (cur.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL)
			{      
			}  
		}  
		// The cursor is closed on both paths.
		cur.close();
	}

}
