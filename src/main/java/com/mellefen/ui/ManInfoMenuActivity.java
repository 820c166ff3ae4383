package com.mellefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

/**
 * Person info screen ("maninfomenu_form"). Its handler drops every message and its view consumes
 * every touch, so the screen only shows.
 */
public class ManInfoMenuActivity extends Activity implements MessageCallback {

	PocApp app;

	private ManInfoMenuHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		app.manager.currentScreen = "maninfomenu_form";
		AppState.currentActivity = this;
		handler = new ManInfoMenuHandler(this, Looper.getMainLooper());
		setContentView(R.layout.maninfomenu);
		findViewById(R.id.maninfo_layout).setOnTouchListener(new NoOpTouchListener(this));
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onConnected() {
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}
}
