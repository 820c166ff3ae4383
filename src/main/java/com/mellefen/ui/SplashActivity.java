/*
 * Splash screen that shows a loading progress dialog as soon as it is created and holds a wake
 * lock until it is destroyed. Building the dialog also starts a DelayedCallThread on the manager.
 * A disconnect finishes the screen, and the other callbacks do nothing.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

public class SplashActivity extends Activity implements MessageCallback {

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private PocApp pocApp;
	private ProgressDialog progressDialog;

	private DelayedCallThread timeoutTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		wakeLock.acquire();

		pocApp = (PocApp) getApplicationContext();
		pocApp.manager.currentScreen = "splash";
		AppState.currentActivity = this;
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.load_app));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		// Any earlier thread is cancelled first, so at most one created here stays pending. The
		// dialog is built the same way for every id.
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		timeoutTask = new DelayedCallThread(pocApp.manager, this, 20000L, 13);
		return progressDialog;
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		wakeLock.release();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets the reconnect count on start, and onStop sets it back to 1.
		pocApp.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		pocApp.manager.reconnectCount = 1;
	}
}
