/*
 * Dispatches app and system broadcasts by their action string. When the main activity is absent or
 * has exited, the notification, album, upgrade and song-info actions relaunch SplashActivity with
 * their extras and return at once. Other actions fall through to a series of independent checks:
 * media commands, boot, service starts with a Xiaomi alarm re-arm, notification close,
 * outgoing-call pause, playback, dirty-list reload and throttled error alerts. All of these act
 * through static state in MainActivity, Constants and GenericOnTouchListener.
 */
package com.solmevex.lord_shiva.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmevex.lord_shiva.CommonMethods;
import com.solmevex.lord_shiva.Constants;
import com.solmevex.lord_shiva.GenericOnTouchListener;
import com.solmevex.lord_shiva.MainActivity;
import com.solmevex.lord_shiva.SplashActivity;
import com.solmevex.lord_shiva.reemparser.ReemParser;
import com.solmevex.lord_shiva.services.DownloadServices8;
import com.solmevex.lord_shiva.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Last dirty-list entry read by the reload loop; each worker thread gets its own final copy.
	 */
	private String strItem;
	/**
	 * Throttle clock for the error alerts; lLastTime stays 0 until the first alert pass.
	 */
	private long lCurrentTime = 0,lLastTime = 0;
	/**
	 * Context of the latest broadcast, used later by the background threads started here.
	 */
	private Context cContext;
	@Override
	public void onReceive(Context context, Intent iIntent)
	{
		String action = iIntent.getAction();
		cContext = context;
		Log.e("I m in Action",iIntent.getAction());
		Log.e("I m in App Exited",MainActivity.appExited?"true":"false");
		if(action != null)
		{
		Log.e("In play song","In play song"+action);
		Log.e("In play song","In play song"+iIntent.getExtras());
		
		// cContext was just set from context, so it is null only when context is; any of the three
		// conditions routes to the relaunch branch.
		if(MainActivity.cContext == null || cContext == null || (MainActivity.cContext != null && MainActivity.appExited))
		{			
			Log.e("I m in null context","I m in null context ok");
			// Forwards the song-details string array to SplashActivity, marked with
			// fromNotification "1".
			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_PLAY_NOTIFICATION"))
			{
				Log.e("I m in play noti","I m in play noti ok");
				Bundle b = iIntent.getExtras();
				Intent iMain = new Intent();
				iMain.setClassName("com.solmevex.lord_shiva", "com.solmevex.lord_shiva.SplashActivity");
				iMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				iMain.putExtra("noti_songDetails",b.getStringArray("noti_songDetails"));
				iMain.putExtra("fromNotification","1");
				cContext.startActivity(iMain);
				return;
			}
			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_OPEN_ALBUM"))
			{
				Bundle b = iIntent.getExtras();
				Log.e("com.solmevex.lord_shiva","I m in display album noti ok");
				Intent iMain = new Intent();
				iMain.setClassName("com.solmevex.lord_shiva", "com.solmevex.lord_shiva.SplashActivity");
				iMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				iMain.putExtra("noti_item_id",b.getString("noti_item_id"));
				iMain.putExtra("fromAlbumNotification","1");
				cContext.startActivity(iMain);
				return;
			}
			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_UPGRADE"))
			{
				Intent iMain = new Intent(cContext, SplashActivity.class);
				iMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				iMain.putExtra("upgrade","upgrade");
				cContext.startActivity(iMain);
				return;
			}

			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_PLAY_SONGINFONOTI")) 
			{
				Log.e("In play song","In play song");
				String strFrom = iIntent.getStringExtra("from");
				String strSongUrl = iIntent.getStringExtra("song_url");

				Log.e("In play song","Song url "+strSongUrl+" From "+strFrom);

				// A missing URL is passed on as an empty string.
				if(strSongUrl == null)
					strSongUrl = "";
				// Only a "songInfoNotification" source launches the splash screen; any other
				// source just returns.
				if(strFrom!= null && strFrom.equalsIgnoreCase("songInfoNotification"))
				{
					Intent iMain = new Intent(cContext,SplashActivity.class);
					iMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					iMain.putExtra("from1", strFrom);
					iMain.putExtra("song_url",strSongUrl);
					cContext.startActivity(iMain);
				} 
				return; 
			}}

			// The media-command branch runs only when the application package name differs from
			// com.solmevex.lord_shiva.
			if(!context.getApplicationInfo().packageName.equalsIgnoreCase("com.solmevex.lord_shiva"))
			{ 
			    if(action.equalsIgnoreCase("com.android.music.musicservicecommand"))
			    { 
			    	String strCommand = iIntent.getStringExtra("command"); 
			    	if(strCommand!=null) 
			    	{ 
			    		if(strCommand.equalsIgnoreCase("pause")) 
			    		{ 
			    			MainActivity.firePauseButtonTouch(); 
			    		} 
			      		if(strCommand.equalsIgnoreCase("play")) 
			    		{ 
			    			// "play" resumes the URL held in Constants.strCurrentSong_URL.
			    			MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL); 
			    		} 
			    		
			    	} 
			    }
			}
			
			if(action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
			{
				System.out.println("You are in boot completed");
				Log.e("In boot completed","In boot completed");
				Intent serviceLauncher = new Intent(context, NotifyService.class);
				context.startService(serviceLauncher);
			}
			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.START_DOWNLOAD_SERVICE"))
			{
				Log.e("Download Service","Download Service");
				// The service is started from a new thread, so onReceive returns without waiting
				// for it.
				new Thread(new Runnable() {
					public void run() {
						Intent serviceLauncher = new Intent(cContext, DownloadServices8.class);
						serviceLauncher.putExtra("downloadNextSong", "downloadNext");
						cContext.startService(serviceLauncher);
					}
				}).start();
				
				// On Xiaomi devices a one-shot RTC alarm re-sends this same action 100000 ms (100
				// s) later, so the service start repeats every 100 s. FLAG_CANCEL_CURRENT replaces
				// any earlier pending intent with request code 0.
				if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
				{
					AlarmManager service = (AlarmManager)cContext.getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class); 
					i.setAction("com.solmevex.lord_shiva.START_DOWNLOAD_SERVICE");
					PendingIntent pending = PendingIntent.getBroadcast(cContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
					long interval = 100000;
					service.set(AlarmManager.RTC, System.currentTimeMillis() + interval, pending);
				}
				
			}
			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.START_NOTIFY_SERVICE"))
			{
				Log.e("Notify Service","Notify Service");
				new Thread(new Runnable() {
					public void run() {
						Intent serviceLauncher = new Intent(cContext, NotifyService.class);
						cContext.startService(serviceLauncher);
					}
				}).start();
				
				if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
				{
					AlarmManager service = (AlarmManager)cContext.getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class); 
					i.setAction("com.solmevex.lord_shiva.START_NOTIFY_SERVICE");
					PendingIntent pending = PendingIntent.getBroadcast(cContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
					long interval = 100000;
					service.set(AlarmManager.RTC, System.currentTimeMillis() + interval, pending);
				}
				
			}
			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.CLOSENOTI"))
			{
				// Runs only if a notification helper exists: it pauses, clears the notification
				// and resets bIsSongNoti.
				if(MainActivity.mNotificationHelper!=null)
				{
					MainActivity.firePauseButtonTouch();
					MainActivity.mNotificationHelper.clearNotification();
					Constants.bIsSongNoti = false;
				}
			}
			if(action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL"))
			{
				// Pauses only when a player exists and is actually playing.
				if(GenericOnTouchListener.mediaPlayer != null)
				{
					if(GenericOnTouchListener.mediaPlayer.isPlaying())
					{
						MainActivity.firePauseButtonTouch();
					}
				}
			}


			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_PLAY"))
			{
				String strFrom = iIntent.getStringExtra("from");
				if(strFrom!= null)
				{
					// A download notification is resolved to song details by URL; they play only
					// while the activity context exists.
					if(strFrom.equalsIgnoreCase("downloadNotification"))
					{
						String strUrl = iIntent.getStringExtra("song_url");
						String[] data = CommonMethods.getSongDetails(strUrl, context);
						if(MainActivity.cContext != null)
						{
							MainActivity.PlaySong(data);
						}
					}
				}
			}

			// With the app alive, this brings MainActivity forward and opens the player drawer,
			// but only when a media player exists. The else below covers every other action.
			if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_PLAY_SONGINFONOTI"))
			{
				String strFrom = iIntent.getStringExtra("from");
				if(strFrom!= null)
				{
					if(strFrom.equalsIgnoreCase("songInfoNotification"))
					{
						String strUrl = iIntent.getStringExtra("song_url");

						if(GenericOnTouchListener.mediaPlayer != null)
						{
							Intent iMain = new Intent(MainActivity.cContext,MainActivity.class);
							MainActivity.cContext.startActivity(iMain);
							MainActivity.mainPlayerDrawer.open();
						}
					}
				}
			} 
			else
			{
				if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_LOUNGE_PLAY_SONG"))
				{
					ReemParser Obj_Parser = new ReemParser();
					// Without a "grid" extra nothing is fetched.
					if(iIntent == null || iIntent.getStringExtra("grid") == null)
						return;
					// The track is fetched and saved on a worker thread; the first saved row is
					// then played on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							ArrayList<String[][]> arrItemRecord = Obj_Parser.getPlainRecord(ReemParser.getGatewayUrl("GETTRACKWITHGRID&m::p3="+iIntent.getStringExtra("grid")), context);
							final String[][] strSongDetails = Obj_Parser.saveSongs(arrItemRecord, "banner", context);
							if(strSongDetails != null)
							{
								MainActivity.cContext.runOnUiThread(new Runnable() {
									public void run() {
										MainActivity.PlaySong(strSongDetails[0]);
									}
								});
							}
						}
					}).start();
				}
				// Plays the notification's song inside the running app and opens the player
				// drawer.
				if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_PLAY_NOTIFICATION"))
				{
					Bundle b = iIntent.getExtras();
					if(b != null)
					{
						String[] arrSongDetails = b.getStringArray("noti_songDetails");
						if(arrSongDetails != null)
						{
							MainActivity.PlaySong(arrSongDetails);
							MainActivity.mainPlayerDrawer.open();
						}
					}
				}
				if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_OPEN_ALBUM"))
				{
					String strListItemId = iIntent.getStringExtra("noti_item_id");
					if(strListItemId != null)
					{
					}
				}
				if(action.equalsIgnoreCase("com.solmevex.lord_shiva.ACTION_UPGRADE"))
				{
					// The upgrade URL is Constants.strBaseUrl joined with Constants.apkName.
					CommonMethods.UpdateApp(Constants.strBaseUrl+Constants.apkName,MainActivity.cContext);
				}
				if(action.equalsIgnoreCase("android.intent.action.SCREEN_OFF"))
				{
					System.out.println("PHONE LOCK");
				}
				if(action.equalsIgnoreCase("android.intent.action.SCREEN_ON"))
				{
					System.out.println("PHONE UNLOCK");
				}


				if(action.equalsIgnoreCase(Constants.RELOAD))
				{
					// Handler is bound to the looper of the thread running onReceive. Its messages
					// run after this loop ends, so removals from arrDirtyProgramList do not happen
					// while the iterator is walking it.
					Handler handler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							if(msg.arg1 == 1)
							{
								if(msg.obj != null && Utilities.isNetworkAvailable(cContext))
								{
									// Example: the entry "3,album,42" gives arg2 = 3, so slot 3 is
									// replaced only if the list holds more than 3 rows. A null
									// result or no network leaves the entry dirty for a later
									// RELOAD.
									if(Constants.astrProgramListSong.size() > msg.arg2)
										Constants.astrProgramListSong.set(msg.arg2,(String[][]) msg.obj);
									// The entry is matched by its whole string, so only the exact
									// entry that was fetched is removed.
									int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("strItem"));
									if(iIndex != -1)
									{
										if(iIndex < Constants.arrDirtyProgramList.size())
										{
											Constants.arrDirtyProgramList.remove(iIndex);
										}
									}
								}
							}
						}
					};

					Iterator<String> dirtyIter = Constants.arrDirtyProgramList.iterator(); 
					while(dirtyIter.hasNext())
					{
						strItem = dirtyIter.next();
						final String strDirtyItem = strItem;
						// Each entry is "index,type,programId"; arr[0] becomes arg2, and arr[1]
						// and arr[2] select the list to fetch.
						final String[] arr = strItem.split(",");
						final String strListItemType = arr[1];
						final String strProgramid = arr[2];

						new Thread(new Runnable() {
							public void run() {
								int iCurrent = Integer.parseInt(arr[0]);
								String[][] listItem = new ReemParser().getListItems(strListItemType,strProgramid,cContext);
								Message msg = new Message();
								msg.obj = listItem;
								msg.arg1 = 1;
								msg.arg2 = iCurrent;
								msg.getData().putString("strItem", strDirtyItem);
								handler.sendMessage(msg);
							}
						}).start();
					}
				}	


				// Trace: the first pass at time t has lLastTime 0, so the gap exceeds 5000, alerts
				// may show and lLastTime becomes t. At t+2000 the whole block is skipped. At
				// t+6000 only the later checks run, because lLastTime is no longer 0. Alerts
				// therefore fire only on the first pass of a receiver instance.
				lCurrentTime = new Date().getTime();
				//for time out connection
				if(lCurrentTime - lLastTime > 5000L)
				{
					if(lLastTime == 0)
					{
						if(action.equalsIgnoreCase(Constants.ERR_TIMEOUT))
						{
							// ERR_MSG_SHOWN keeps a second alert dialog from opening while one is
							// flagged as shown.
							if(Constants.ERR_MSG_SHOWN  == false)
								CommonMethods.openConnectionTimeoutAlert(context);
						}
						if(action.equalsIgnoreCase(Constants.ERR_SERVER))
						{
							if(Constants.ERR_MSG_SHOWN  == false)
							{
								if(context != null)
								{
									CommonMethods.openInternalServerAlert(context);
								}
							}
						}
						if(action.equalsIgnoreCase(Constants.ERR_NETWORK))
						{
							if(Constants.ERR_MSG_SHOWN == false)
								CommonMethods.openNetworkAlert(context);
						}
						lLastTime = new Date().getTime();
					}
					if(action.equalsIgnoreCase("com.solmevex.lord_shiva.REG_CONNECTIVITY"))
					{
						String strMessage = iIntent.getStringExtra("from");
					}
					if(action.equalsIgnoreCase("com.solmevex.lord_shiva.CLEARNOTI"))
					{
						// Only with no activity context: cancels the CLEARNOTI alarm, matched by
						// the same component, action and request code 0, and removes notification
						// id 1000000.
						if(MainActivity.cContext == null)
						{
							AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
							Intent i = new Intent(context, AudioPlayerBroadcastReceiver.class); 
							i.setAction("com.solmevex.lord_shiva.CLEARNOTI");
							PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
							service.cancel(pending);
							Log.e("Cancelled now", "Cancelled the alarm");
							NotificationManager mNotifyMgr =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
							mNotifyMgr.cancel(1000000);	 
						}
					}
				}
			}
		}
	}
}
