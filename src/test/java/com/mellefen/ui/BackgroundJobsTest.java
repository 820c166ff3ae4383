package com.mellefen.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.downloader.net.HeartbeatThread2;
import com.velvozo.protocol.LocalFileRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The background jobs (JOBS.md §8) as the logged-in app runs them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {
	private static StubServer server;
	private AppState c;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void stopTheAppsThreads() {
		AppDriver.cancelTimers();
		if (c != null) {
			if (c.heartbeatMonitor != null) {
				c.heartbeatMonitor.running = false;
				c.heartbeatMonitor.interrupt();
			}
			c.closeConnections();
			c.closeLoginTasks();
		}
	}

	/** Logs in and shows the first tab (group_list), as the tab host does. */
	private Activity login() throws Exception {
		Activity talk = AppDriver.login("1001", "secret");
		assertTrue(AppDriver.describe(talk), talk instanceof TalkActivity);
		c = ((PocApp) RuntimeEnvironment.getApplication()).manager;
		AppDriver.openTab((TabActivity) talk, 0);
		return talk;
	}

	/** What the login reply does with its hbTime (the stand-in gives 30 s), with 1 s instead. */
	private void beatEverySecond() {
		assertEquals(30, c.userSession.priority);
		c.loginTimer.stopTimer();
		c.loginTimer = new HeartbeatThread2(c, 1);
		c.loginTimer.start();
		c.heartbeatMonitor.setInterval(1);
		c.heartbeatMonitor.interrupt();
	}

	private static void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, false);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
	}

	@Test
	public void heartbeatAnsweredKeepsTheLink() throws Exception {
		login();
		beatEverySecond();
		long before = System.currentTimeMillis();
		AppDriver.idle(5500);
		assertTrue(c.userSession.lastActive > before);
		assertTrue(c.serverConnection.isConnected());
	}

	@Test
	public void silentServerRaisesTheNetworkErrorAndTheAppLogsInAgain() throws Exception {
		login();
		beatEverySecond();
		Activity reached;
		synchronized (server) {
			assertTrue(AppDriver.waitFor(() -> AppState.netErrorCode == 1000, 8000));
			assertEquals(null, c.serverConnection);
			reached = AppDriver.next(3000);
		}
		assertTrue(AppDriver.describe(reached), reached instanceof LoginActivity);
		AppDriver.next(10000);
		assertTrue(AppState.currentActivity instanceof TalkActivity);
	}

	@Test
	public void networkComingBackRetriesTheLogin() throws Exception {
		login();
		setNetwork(false);
		server.stop();
		try {
			Activity reached = AppDriver.next(5000);
			assertTrue(AppDriver.describe(reached), reached instanceof LoginActivity);
			assertTrue(AppDriver.waitFor(() -> AppDriver.latestDialog() != null
					&& AppDriver.describe(AppDriver.latestDialog()).contains("无网络"), 3000));
		} finally {
			server = AppDriver.startServer();
		}
		setNetwork(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.next(10000);
		assertTrue(AppState.currentActivity instanceof TalkActivity);
	}

	@Test
	public void newerVersionOnTheServerIsDownloadedAndOffered() throws Exception {
		byte[] apk = "new version".getBytes();
		server.setUpdate("1.2.1.B026", "myptt.apk", apk, false);
		File sdcard = new File("/sdcard");
		boolean made = sdcard.mkdirs();
		File saved = new File(sdcard, "myptt.apk");
		try {
			login();
			assertTrue(AppDriver.waitFor(() -> AppDriver.latestDialog() != null, 5000));
			assertEquals("跳过此版本", ((AlertDialog) AppDriver.latestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			Application app = RuntimeEnvironment.getApplication();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(downloadmyptt.class.getName(), open.getComponent().getClassName());
			AppDriver.launch(open);
			assertTrue(AppDriver.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("file:///sdcard/myptt.apk", install.getDataString());
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		} finally {
			server.setUpdate(null, null, null, false);
			saved.delete();
			if (made) {
				sdcard.delete();
			}
		}
	}

	@Test
	public void skippingTheOfferedVersionStartsNoDownloadAndTheNextStartOffersItNoMore() throws Exception {
		server.setUpdate("1.2.1.B026", "myptt.apk", "new version".getBytes(), false);
		try {
			Activity groups = AppDriver.openTab((TabActivity) login(), 0);
			assertTrue(AppDriver.waitFor(() -> AppDriver.latestDialog() != null, 5000));
			AppDriver.clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
			assertEquals(null, AppDriver.latestDialog());
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			groups.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			((PocApp) RuntimeEnvironment.getApplication()).onCreate();
			login();
			assertTrue(!AppDriver.waitFor(() -> AppDriver.latestDialog() != null, 5000));
		} finally {
			server.setUpdate(null, null, null, false);
		}
	}

	/** A GSM SMS-DELIVER from 13800000000 with a UCS-2 body, as the radio hands it on. */
	private static void receiveSms(String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, 11, (byte) 0x81, 0x31, 0x08, 0, 0, 0, (byte) 0xf0, 0, 8,
				0x62, 0x21, 0x61, 0x21, 0x43, 0, 0 });
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.write(text);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		AppDriver.idle(50);
	}

	@Test
	public void smsCommandsSetTheServerAndWakeUpStartsTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppState.selectedIndex = 0; // the login screen not shown yet: commands apply at once
		receiveSms("[myptt 2 10.1.2.3:4000");
		assertEquals("10.1.2.3", app.getSharedPreferences("ptt_share", 0).getString("4", null));
		assertEquals("4000", app.getSharedPreferences("ptt_share", 0).getString("5", null));
		receiveSms("[myptt 1 2026-12-16 10:00]: bob(1002)");
		Intent start = shadowOf(app).getNextStartedActivity();
		assertNotNull(start);
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void phoneCallTakesTheAppOutOfTalkUntilItEnds() throws Exception {
		login();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		AppDriver.idle(200);
		assertEquals(1, AppState.callMode);
		assertTrue(TalkSessionActivity.inCall);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		AppDriver.idle(200);
		assertEquals(0, AppState.callMode);
		assertTrue(!TalkSessionActivity.inCall);
	}

	private static int logRow(long id, int type) {
		for (int i = 0; i < AppState.pttData.getRecentList().size(); i++) {
			com.velvozo.protocol.RecordList r = (com.velvozo.protocol.RecordList) AppState.pttData.getRecentList().get(i);
			if (r.getId() == id && r.getType() == type) {
				return i;
			}
		}
		throw new AssertionError("no conversation " + id);
	}

	/** During a session of group 2001 another group's conversation is deleted; the session's stays. */
	@Test
	public void talkLogDeletesOneConversationThenAll() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		Activity talk = login();
		android.app.ListActivity groups = (android.app.ListActivity) AppDriver.openTab((TabActivity) talk, 0);
		groups.getListView().performItemClick(null, 0, 0);
		AppDriver.clickMenu(AppDriver.next(5000), "组呼在线成员");
		assertTrue(AppDriver.next(10000) instanceof TalkSessionActivity);
		String now = "2026-12-16 10:00";
		AppState.pttData.appendMessage(2001, 2, new LocalFileRecord(1002, 1, "hi team", "1", now));
		AppState.pttData.appendMessage(2002, 2, new LocalFileRecord(1002, 1, "hi crew", "1", now));
		AppState.pttData.appendMessage(1002, 0, new LocalFileRecord(1002, 1, "hello", "1", now));
		TalkLogListActivity log = (TalkLogListActivity) AppDriver.openTab((TabActivity) talk, 2);
		ListView list = log.getListView();
		assertEquals(3, list.getAdapter().getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, null, logRow(2001, 2), 0);
		assertEquals(null, AppDriver.latestDialog());
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, logRow(2002, 2), 0));
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, list.getAdapter().getCount());
		AppDriver.clickMenu(log, "全部删除");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		logRow(2001, 2);
		bob.close();
	}

	@Test
	public void gpsReportsRunWhenTheServerAsksForThem() throws Exception {
		server.setGpsInterval(30);
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled("gps", true);
		android.location.Location here = new android.location.Location("gps");
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		shadowOf(lm).setLastKnownLocation("gps", here);
		Activity talk = login();
		AppDriver.clickMenu(AppDriver.openTab((TabActivity) talk, 1), "查看联系人");
		AppDriver.next(5000);
		assertTrue(AppDriver.waitFor(() -> !server.gpsReports(1001).isEmpty(), 45000));
		assertTrue(server.gpsReports(1001).get(0), server.gpsReports(1001).get(0).contains("121.5"));
		server.setGpsInterval(0);
	}
}
