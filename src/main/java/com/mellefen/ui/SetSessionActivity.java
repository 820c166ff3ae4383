/*
 * Settings screen with three on/off spinners and one count spinner, seeded from the static
 * AppConfig flags and from app.manager.appConfig.priority. The chosen positions live in
 * package-visible index fields; selection listeners receive this activity. Only the menu item
 * titled "确认" writes them back, saves preferences and returns to the settings screen through
 * onConnected. The back key takes that same return path without saving. Dialog creation is
 * delegated to DialogFactory, and the manager's reconnect counter is reset in onStart and set to 1
 * in onStop.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.velvozo.protocol.AppConfig;
import com.velvozo.protocol.MessageUtils;

public class SetSessionActivity extends Activity implements MessageCallback {

	/**
	 * Position 0 stands for off and position 1 for on, which is how the three flag indexes map to
	 * booleans.
	 */
	private static final String[] BUTTON_LABELS = new String[] { "取消", "确定" };
	/**
	 * Position n shows the count n+1; the position itself is stored as priority, so a priority of
	 * 2 displays "3".
	 */
	private static final String[] SESSION_COUNTS = new String[] { "1", "2", "3", "4", "5" };
	private ArrayAdapter labelAdapter;
	private ArrayAdapter countAdapter;
	int flagOneIndex;
	int flagTwoIndex;
	int flagThreeIndex;
	int sessionCountIndex;

	PocApp app;

	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;

	private ImageView menuButton = null;
	private ImageView backButton = null;
	private SetSessionHandler handler;

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onConnected() {
		// The settings screen is opened with SETTING_ITEM "0" and this one finishes; the back key
		// and a confirmed save both end here.
		app.manager.openActivityWithExtra(this, "setting",
				"SETTING_ITEM", String.valueOf(0));
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
				.getName());
		wakeLock.acquire();

		app = (PocApp) this.getApplicationContext();
		app.manager.currentScreen = "set_session";
		AppState.currentActivity = this;
		Looper looper = Looper.getMainLooper();
		this.handler = new SetSessionHandler(this, looper);
		setContentView(R.layout.setsession);

		this.labelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, BUTTON_LABELS);
		this.labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.countAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SESSION_COUNTS);
		this.countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Each flag starts at position 0 (off) and moves to 1 only when its AppConfig flag is set.
		flagOneIndex = 0;
		flagTwoIndex = 0;
		flagThreeIndex = 0;

		if (AppConfig.loggedIn) {
			flagOneIndex = 1;
		}

		if (AppConfig.autoReconnect) {
			flagTwoIndex = 1;
		}

		if (AppConfig.keepAlive) {
			flagThreeIndex = 1;
		}

		// Used directly as a spinner position, so the stored priority must lie between 0 and 4.
		sessionCountIndex = app.manager.appConfig.priority;

		Spinner spinner1 = (Spinner) this.findViewById(R.id.spinner1);
		spinner1.setAdapter(labelAdapter);
		spinner1.setSelection(flagOneIndex);
		spinner1.setOnItemSelectedListener(new SetSessionItemSelectListener(this));

		Spinner spinner2 = (Spinner) this.findViewById(R.id.spinner2);
		spinner2.setAdapter(labelAdapter);
		spinner2.setSelection(flagTwoIndex);
		spinner2.setOnItemSelectedListener(new SetSessionFourthSelectListener(this));

		Spinner spinner3 = (Spinner) this.findViewById(R.id.spinner3);
		spinner3.setAdapter(labelAdapter);
		spinner3.setSelection(flagThreeIndex);
		spinner3.setOnItemSelectedListener(new SetSessionThirdSelectListener(this));

		Spinner spinner4 = (Spinner) this.findViewById(R.id.spinner4);
		spinner4.setAdapter(countAdapter);
		spinner4.setSelection(sessionCountIndex);
		spinner4.setOnItemSelectedListener(new SetSessionSecondSelectListener(this));

		menuButton = (ImageView) this.findViewById(R.id.menu_btn);
		backButton = (ImageView) this.findViewById(R.id.back_btn);
		menuButton.setOnClickListener(new SetSessionMenuClickListener(this));
		backButton.setOnClickListener(new SetSessionClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Ids 0 and 10 to 13 get dedicated dialogs; any other id is built by
		// DialogFactory.createDialog.
		case 0:
			dialog = DialogFactory.createProgressDialog(this,
					this.getResources().getString(R.string.refresh_data));
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(this.app, this, "group_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(this.app, this);
			break;
		case 12:
			dialog = DialogFactory.createExitConfirmDialog(this, "login");
			break;
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(this.app.manager, this);
			break;
		default:
			dialog = DialogFactory.createDialog(id, this.app.manager, this);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MessageUtils.addMainMenuItem(menu, 9);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through onConnected without applying the spinner choices.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onConnected();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item with another title falls through and still returns true.
		if (item.getTitle().toString().equals("确认")) {
			if (this.flagOneIndex == 1) {
				AppConfig.loggedIn = true;
			} else {
				AppConfig.loggedIn = false;
			}

			if (this.flagTwoIndex == 1) {
				AppConfig.autoReconnect = true;
			} else {
				AppConfig.autoReconnect = false;
			}

			if (this.flagThreeIndex == 1) {
				AppConfig.keepAlive = true;
			} else {
				AppConfig.keepAlive = false;
			}

			// applyVolume runs only when the count actually changed.
			if (app.manager.appConfig.priority != this.sessionCountIndex) {
				app.manager.appConfig.priority = this.sessionCountIndex;
				app.manager.applyVolume();
			}

			AppState.showSettingsToast(4);
			this.app.manager.savePreferences();
			onConnected();

		}
		return true;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, this.app.manager, this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets the counter each time the screen becomes visible; onStop sets it back to 1.
		this.app.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.app.manager.reconnectCount = 1;
	}

}
