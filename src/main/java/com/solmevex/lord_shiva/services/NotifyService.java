/*
 * Fetches one news item from GETNOTIFICATION, read as action suffix, text and item id. For
 * ACTION_PLAY_NOTIFICATION it also fetches the track by grid, stores it under list "notification"
 * and attaches the row. It then posts the item as notification 1000000 and schedules a CLEARNOTI
 * broadcast half a day later.
 */
package com.solmevex.lord_shiva.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.solmevex.lord_shiva.CommonMethods;
import com.solmevex.lord_shiva.Constants;
import com.solmevex.lord_shiva.NotificationHelper;
import com.solmevex.lord_shiva.reemparser.ReemParser;

import java.util.ArrayList;

public class NotifyService extends IntentService
{
	public NotifyService()
	{
		super("NotifyService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		ReemParser parser = new ReemParser();
		ArrayList<String[][]> arrRecord = parser.getPlainRecord(ReemParser.getGatewayUrl("GETNOTIFICATION"), this);
		if(arrRecord == null || arrRecord.isEmpty())
			return;
		// Only the first row of the first table is used.
		String[] astrNoti = arrRecord.get(0)[0];
		Intent iTap = CommonMethods.getActionIntent(this, "com.solmevex.lord_shiva." + astrNoti[0]).putExtra("noti_item_id", astrNoti[2]);
		if(astrNoti[0].equals("ACTION_PLAY_NOTIFICATION"))
		{
			String[][] astrSong = parser.saveSongs(parser.getPlainRecord(ReemParser.getGatewayUrl("GETTRACKWITHGRID&m::p3=" + astrNoti[2]), this), "notification", this);
			if(astrSong == null)
				return;
			iTap.putExtra("noti_songDetails", astrSong[0]).putExtra("noti_songTitle", astrSong[0][Constants.SONG_TITLE]);
		}
		// The fixed id makes a newer item replace an older one.
		NotificationHelper.post(this, 1000000, astrNoti[1], iTap);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same CLEARNOTI broadcast.
		// RTC alarms do not wake the device.
		PendingIntent clear = PendingIntent.getBroadcast(this, 0, CommonMethods.getActionIntent(this, "com.solmevex.lord_shiva.CLEARNOTI"), PendingIntent.FLAG_CANCEL_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, clear);
	}
}
