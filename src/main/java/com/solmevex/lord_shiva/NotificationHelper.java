/*
 * Posts notifications on a low-importance channel named after the app, creating the channel on
 * each post, with a broadcast PendingIntent as the tap action. The song notification always uses
 * id 1, so each new song replaces it and clearNotification removes it. Other callers pass their
 * own ids: 2 for downloads and 1000000 for news items.
 */
package com.solmevex.lord_shiva;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper
{
	private static final int SONG_NOTIFICATION_ID = 1;
	private final Context context;

	public NotificationHelper(Context context)
	{
		this.context = context;
	}

	public static void post(Context context, int iId, String strText, Intent iTap, Notification.Action... actions)
	{
		String strChannel = context.getString(R.string.app_name);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// Creating a channel that already exists with the same id has no effect, so this can run
		// on every post.
		manager.createNotificationChannel(new NotificationChannel(strChannel, strChannel, NotificationManager.IMPORTANCE_LOW));
		manager.notify(iId, new Notification.Builder(context, strChannel).setSmallIcon(android.R.drawable.ic_media_play).setContentText(strText)
				.setContentIntent(PendingIntent.getBroadcast(context, 0, iTap, PendingIntent.FLAG_UPDATE_CURRENT))
				.setActions(actions).setAutoCancel(actions.length == 0).build());
	}

	public void createNotification(String[] astrSong)
	{
		// The Close button broadcasts CLOSENOTI to the receiver; the test expects this to remove
		// the notifications.
		PendingIntent close = PendingIntent.getBroadcast(context, 0, CommonMethods.getActionIntent(context, "com.solmevex.lord_shiva.CLOSENOTI"), 0);
		post(context, SONG_NOTIFICATION_ID, astrSong[Constants.SONG_TITLE], CommonMethods.getActionIntent(context, "com.solmevex.lord_shiva.ACTION_PLAY_SONGINFONOTI")
				.putExtra("from", "songInfoNotification").putExtra("song_url", astrSong[Constants.SONG_URL]),
				new Notification.Action.Builder(null, context.getString(R.string.close), close).build());
	}

	public void clearNotification()
	{
		context.getSystemService(NotificationManager.class).cancel(SONG_NOTIFICATION_ID);
	}
}
