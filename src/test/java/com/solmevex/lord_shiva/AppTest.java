/*
 * Robolectric end-to-end tests that run the app against a local Gateway HTTP server, started once
 * and shared by all tests. Each test launches through SplashActivity and waits for background
 * threads by idling the main looper. It then checks views, notifications, alarms, the media player
 * and the database. setUp resets static state because Constants and MainActivity keep it across
 * tests.
 */
package com.solmevex.lord_shiva;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevex.lord_shiva.services.DownloadServices8;
import com.solmevex.lord_shiva.services.NotifyService;
import com.solmevex.lord_shiva.util.AudioFocusChange;
import com.solmevex.lord_shiva.util.AudioPlayerBroadcastReceiver;

import gateway.Gateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * The field is static so the server starts once per JVM and later setUps reuse its URL.
	 */
	private static String strGateway;
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
	private MainActivity main;

	@Before
	public void setUp() throws Exception
	{
		if(strGateway == null)
			strGateway = "http://127.0.0.1:" + Gateway.start(0).getAddress().getPort() + "/Gateway/";
		Constants.strBaseUrl = strGateway;
		MainActivity.cContext = null;
		Constants.player_queue.clear();
		// With this on, starting an activity that the manifest does not declare fails.
		shadowOf(app).checkActivities(true);
		// Every data source is reported as 1000 ms long with no preparation delay, so prepare()
		// succeeds without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 200 times with 25 ms sleeps, about five seconds, running queued main-looper
	 * tasks each time. It returns the last value even if it is still null or false, so assertions
	 * fail instead of hanging.
	 */
	private static <T> T waitFor(Supplier<T> value) throws InterruptedException
	{
		T t = value.get();
		for(int i = 0; i < 200 && (t == null || Boolean.FALSE.equals(t)); i++, Thread.sleep(25))
		{
			idle();
			t = value.get();
		}
		return t;
	}

	private void startApp(Intent splash) throws InterruptedException
	{
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		// SplashActivity starts MainActivity from its worker thread through runOnUiThread; waitFor
		// catches that intent and builds the activity from it.
		main = Robolectric.buildActivity(MainActivity.class, waitFor(shadowOf(app)::getNextStartedActivity)).setup().get();
	}

	private TextView title(int i)
	{
		ListView programs = main.findViewById(R.id.lv_ProgramList);
		// A fresh row view is built from the adapter at position i, not read from the screen.
		return (TextView) programs.getAdapter().getView(i, null, programs);
	}

	private void send(Intent broadcast)
	{
		app.sendBroadcast(broadcast);
		idle();
	}

	private void tap(int iNotification) throws Exception
	{
		// The test waits until the notification is posted, then fires its tap PendingIntent.
		waitFor(() -> shadowOf(notifications).getNotification(iNotification)).contentIntent.send();
		idle();
	}

	@Test
	public void startWithTheGatewayDownThenUpPickUpgradeAndReload() throws Exception
	{
		// Nothing listens on port 1, so the refused connection surfaces as the timeout alert.
		Constants.strBaseUrl = "http://127.0.0.1:1/Gateway/";
		startApp(new Intent());
		assertEquals(app.getString(R.string.err_timeout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowBuild.setManufacturer("Xiaomi");
		Constants.strBaseUrl = strGateway;
		startApp(new Intent());
		String strTitles = title(0).getText() + ", " + title(1).getText() + ", " + title(2).getText();
		System.out.println("HomeFragment shows: " + strTitles);
		assertEquals("Bhajans, Mantras, Aarti", strTitles);
		assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

		TextView title = title(2);
		title.performClick();
		title.performClick();
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		assertEquals("Shiv Aarti", HomeFragment.lv_SongList.getAdapter().getItem(0));
		assertEquals(1, Constants.player_queue.size());

		send(CommonMethods.getActionIntent(app, "com.solmevex.lord_shiva.ACTION_UPGRADE"));
		DownloadManager downloads = app.getSystemService(DownloadManager.class);
		assertEquals(strGateway + Constants.apkName, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

		// Marks the third list as failed so the new MainActivity's onResume sends RELOAD. The test
		// expects that to refill the list and empty the dirty list.
		Constants.astrProgramListSong.set(2, null);
		Constants.arrDirtyProgramList.add("1,album,2");
		Constants.arrDirtyProgramList.add("2,playlist,3");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("301", waitFor(() -> Constants.astrProgramListSong.get(2))[0][0]);
		assertTrue(waitFor(Constants.arrDirtyProgramList::isEmpty));
	}

	@Test
	public void playPauseFocusCallsNotificationNextAndLounge() throws Exception
	{
		startApp(new Intent());
		title(1).performClick();
		HomeFragment.lv_SongList.performItemClick(null, 0, 0);
		MediaPlayer player = GenericOnTouchListener.mediaPlayer;
		assertEquals("Mahamrityunjaya", ((TextView) main.findViewById(R.id.tv_SongTitle)).getText());
		// ACTION_UP is the only action the touch listener reacts to.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		main.findViewById(R.id.btnPause).dispatchTouchEvent(up);
		assertFalse(player.isPlaying());
		main.findViewById(R.id.btnPlay).dispatchTouchEvent(up);
		assertTrue(player.isPlaying());

		new AudioFocusChange().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(player.isPlaying());
		player.start();
		// The call state reaches WhitePhoneStateListener asynchronously, hence the waitFor.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(waitFor(() -> !player.isPlaying()));
		player.start();
		// A full focus loss is expected to leave the player running, unlike the transient loss
		// above.
		new AudioFocusChange().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(player.isPlaying());
		send(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
		assertFalse(player.isPlaying());

		tap(1);
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
		// Action 0 is the Close button of the song notification.
		shadowOf(notifications).getNotification(1).actions[0].actionIntent.send();
		idle();
		assertEquals(0, shadowOf(notifications).size());
		// Completion runs playNext, which is expected to move to the next queued song.
		shadowOf(player).invokeCompletionListener();
		assertEquals(strGateway + "songs/rudrashtakam.wav", Constants.strCurrentSong_URL);
		send(new Intent("com.solmevex.lord_shiva.ACTION_LOUNGE_PLAY_SONG").putExtra("grid", "901"));
		assertTrue(waitFor(() -> Constants.strCurrentSong_URL.endsWith("stuti.wav")));
	}

	@Test
	public void newsNotificationStartsTheAppWithItsSongThenAnOfflineCopyPlays() throws Exception
	{
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric records started services without running them, so the test builds the
		// recorded one itself.
		Robolectric.buildService(NotifyService.class, waitFor(shadowOf(app)::getNextStartedService)).create().startCommand(0, 1);
		tap(1000000);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Delivers the scheduled CLEARNOTI intent straight to the receiver instead of waiting half
		// a day.
		new AudioPlayerBroadcastReceiver().onReceive(app, shadowOf(waitFor(shadowOf(alarms)::peekNextScheduledAlarm).operation).getSavedIntent());
		assertEquals(0, shadowOf(notifications).size());
		// The server cycles through its notification lines, so this run gets the next item.
		Robolectric.buildService(NotifyService.class).create().startCommand(0, 2);
		tap(1000000);
		startApp(shadowOf(app).getNextStartedActivity());
		assertEquals(strGateway + "songs/mrityunjaya.wav", Constants.strCurrentSong_URL);

		// Picks the recorded start intent that carries the downloadNextSong extra.
		Intent service = waitFor(() -> shadowOf(app).getAllStartedServices().stream().filter(i -> i.hasExtra("downloadNextSong")).findAny().orElse(null));
		Robolectric.buildService(DownloadServices8.class, service).create().startCommand(0, 1);
		tap(2);
		String strPath = CommonMethods.getSongDetails(strGateway + "songs/mrityunjaya.wav", app)[Constants.SONG_PATH];
		assertEquals(844, new java.io.File(strPath).length());
		// After the download notification is tapped, the player is expected to use the stored
		// local file.
		assertEquals(DataSource.toDataSource(strPath), shadowOf(GenericOnTouchListener.mediaPlayer).getDataSource());
	}
}
