package com.mellefen.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Plays the host's part under Robolectric: starts the Activities the app asks for, renders the
 * frames of the drawn intro, delivers touches, and lets the main looper run while the app's own
 * threads talk to the stand-in server.
 */
final class AppDriver {
	/** The stand-in server on the ports the client reaches by itself (HTTP 82, TCP 3802). */
	static StubServer startServer() throws Exception {
		StubServer server = new StubServer(82, 3802, 3802, 1504);
		server.setHost(System.getProperty("stub.host", "127.0.0.1"));
		server.addAccount(1001, "secret", "alice", "13800001001");
		server.addAccount(1002, "pw2", "bob", "13800001002");
		server.addContact(1001, 1002);
		server.addGroup(2001, "team", 1001, 1002);
		server.start();
		return server;
	}

	static Activity launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Logs in from the launcher as a returning user (the intro already seen): types the account
	 * and password on the login screen and clicks the login button; returns the screen reached.
	 */
	static Activity login(String account, String password) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("pic_info", 0).edit()
				.putBoolean("showuseInstructionactivity", true)
				.putString("showuseInstructionactivityv", "1.2.1.B025").commit();
		launchMain();
		Activity login = next(10000);
		((android.widget.EditText) login.findViewById(R.id.userid)).setText(account);
		((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
		((android.widget.Button) login.findViewById(R.id.login)).performClick();
		Activity reached = next(15000);
		return reached != null ? reached : login;
	}

	static Activity launchMain() throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/**
	 * Runs the main looper, with real time passing for the app's threads, until screens are
	 * started; starts each of them in order and returns the last one that stays open.
	 */
	static Activity next(long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			idle(50);
			Activity shown = null;
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null) {
					Activity a = launch(intent);
					if (!a.isFinishing()) {
						shown = a;
					}
				}
			}
			if (shown != null) {
				return shown;
			}
		}
		return null;
	}

	static void idle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** Idles until the condition holds or the time is up. */
	static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(50);
		}
		return true;
	}

	/** Swipes the drawn intro pages forward and taps the start button on the last one. */
	static void finishIntro(UseInstructionActivity intro) throws Exception {
		View pages = ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
		int w = intro.screenWidth;
		for (int page = 0; page < intro.retryCount - 1; page++) {
			touch(pages, w - 5, 100, w / 2 - 20);
			render(pages, w, intro.screenHeight, 8);
		}
		Bitmap button = intro.bitmaps[intro.retryCount * 2];
		Bitmap slogan = intro.bitmaps[intro.retryCount * 2 - 1];
		int x = w / 2;
		int y = intro.screenHeight - statusBarHeight(pages) - slogan.getHeight() - 5 - 20 - button.getHeight() / 2;
		touch(pages, x, y, x);
	}

	private static int statusBarHeight(View v) {
		try {
			java.lang.reflect.Field f = v.getClass().getDeclaredField("statusBarHeight");
			f.setAccessible(true);
			return f.getInt(v);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void touch(View v, int downX, int y, int upX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, y, 0));
	}

	private static void render(View v, int width, int height, int frames) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < frames; i++) {
			v.draw(canvas);
		}
	}

	/**
	 * Selects a tab of a tab screen and starts its content Activity, as the tab host's local
	 * activity manager does (Robolectric's tab host only records the tabs).
	 */
	static Activity openTab(TabActivity tabs, int index) throws Exception {
		tabs.getTabHost().setCurrentTab(index);
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
		Activity content = launch(shadowOf(spec).getContentAsIntent());
		idle(1000);
		return content;
	}

	/** The screen's name and the texts it shows, one line. */
	static String describe(Activity a) {
		List<String> texts = new ArrayList<>();
		collect(a.getWindow().getDecorView(), texts);
		return a.getClass().getSimpleName() + " \"" + a.getTitle() + "\" " + texts;
	}

	static String describe(Dialog d) {
		List<String> texts = new ArrayList<>();
		collect(d.getWindow().getDecorView(), texts);
		return "dialog " + texts;
	}

	/**
	 * Cancels the app's pending screen timers (DelayedCallThread) at the end of a test, as they
	 * die with the process on a device: a 20 s call or login timeout left running would otherwise
	 * fire into the next test's screens (the login screen takes any timeout as its own).
	 */
	static void cancelTimers() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DelayedCallThread) {
				((DelayedCallThread) t).cancel();
			}
		}
	}

	/** Clicks a row of a list screen as the host does, with the row's own view. */
	static void clickRow(Activity a, int position) {
		android.widget.ListView list = ((android.app.ListActivity) a).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Ends a test that started its own server: the user logs out and the links close first. */
	static void logOutAndStop(StubServer server) {
		cancelTimers();
		AppState.pocApp.manager.sendLogoutRequest();
		AppState.pocApp.manager.closeConnections();
		server.stop();
	}

	/** Opens the screen's options menu as the host does and selects the item with this title. */
	static boolean clickMenu(Activity a, String title) {
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return a.onOptionsItemSelected(menu.getItem(i));
			}
		}
		throw new AssertionError("no menu item " + title + " on " + a.getClass().getSimpleName());
	}

	/** Clicks a button (AlertDialog.BUTTON_POSITIVE, _NEGATIVE ...) of the dialog showing now. */
	static void clickDialogButton(int which) throws Exception {
		((android.app.AlertDialog) latestDialog()).getButton(which).performClick();
		idle(50);
	}

	static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof android.widget.AdapterView && ((ViewGroup) v).getChildCount() == 0) {
			android.widget.Adapter adapter = ((android.widget.AdapterView<?>) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) v), out);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * Gives the host the SMS service that a phone has and Robolectric lacks (SmsManager.divideMessage
	 * asks it for the subscription); the sent messages are then recorded by Robolectric's SmsManager.
	 */
	static void enableSms() {
		org.robolectric.util.ReflectionHelpers.setStaticField(android.telephony.TelephonyManager.class, "sServiceHandleCacheEnabled", true);
		org.robolectric.util.ReflectionHelpers.setStaticField(android.telephony.TelephonyManager.class, "sISms",
				org.robolectric.util.ReflectionHelpers.createNullProxy(com.android.internal.telephony.ISms.class));
	}
}
