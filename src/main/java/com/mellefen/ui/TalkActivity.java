/*
 * Hosts the main three-tab screen (groups, contacts, talk log) that other screens return to,
 * starting on the tab named by the TALK_TAB_INDEX extra. Protocol messages arriving through the
 * MessageCallback methods are forwarded to a TalkHandler on the main looper. A partial wake lock
 * is held from onCreate until onDestroy. If no user display name is known at creation, the screen
 * restarts the app instead of staying open.
 */
package com.mellefen.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.velvozo.protocol.AppConfig;

public class TalkActivity extends TabActivity implements MessageCallback {
	private TalkHandler handler;
	PocApp app;
	private TabHost tabHost;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public final void onConnected() {
		try {
			// Any exception from restartApp is swallowed so finish still runs.
			app.restartApp(this);
		} catch (Exception e) {
		}
		finish();
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE,
				this.getClass().getName());
		wakeLock.acquire();
		app = (PocApp) getApplicationContext();
		// A blank or missing extra keeps tab 0; for example "2" opens the talk-log tab, the third
		// one added below.
		int tabIndex = 0;
		final Intent myIntent = getIntent();
		Bundle b = myIntent.getExtras();
		String s = b.getString("TALK_TAB_INDEX");

		if (s != null && s.trim().length() > 0) {
			tabIndex = Integer.parseInt(s);
		}

		Looper l = Looper.getMainLooper();
		handler = new TalkHandler(this, l);

		app.manager.currentScreen = "talk";
		AppState.currentActivity = this;

		tabHost = getTabHost();

		LayoutInflater.from(this).inflate(R.layout.talks,
				tabHost.getTabContentView(), true);

		// The order of addTab sets the indexes callers pass: 0 groups, 1 contacts, 2 talk log.
		tabHost.addTab(tabHost
				.newTabSpec("talk_group")
				.setIndicator("群组",
						getResources().getDrawable(R.drawable.tab_group))
				.setContent(app.manager.lookupActivityIntent("group_list")));

		tabHost.addTab(tabHost
				.newTabSpec("talk_linkman")
				.setIndicator("联系人",
						getResources().getDrawable(R.drawable.tabtalklinkman))
				.setContent(app.manager.lookupActivityIntent("linkman_list")));

		tabHost.addTab(tabHost
				.newTabSpec("talk_log")
				.setIndicator("会话记录",
						getResources().getDrawable(R.drawable.warnhint))
				.setContent(app.manager.lookupActivityIntent("talklog_list")));

		// Must follow the addTab calls, because the index refers to tabs that already exist.
		tabHost.setCurrentTab(tabIndex);

		if (app.manager.userSession.contact.getDisplayName() != null) {
			setTitle(app.manager.userSession.contact.getDisplayName() + "(" + AppConfig.account
					+ ")");
			AppState.loginPending = true;
			tabHost.setOnTabChangedListener(new TalkTabChangeListener(this));
		} else {
			// With no display name, onConnected restarts the app and closes this screen.
			onConnected();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(app, this,
					"group_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(app, this);
			break;
		case 21:
			dialog = DialogFactory.createUpdateDialog(app.manager, this,
					LoginActivity.pendingItem);
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		wakeLock.release();
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, which sets reconnectCount to 1 once the screen is hidden.
		app.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		app.manager.reconnectCount = 1;
	}
}
