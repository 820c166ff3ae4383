/*
 * Settings screen with three spinners that share one three-entry mode adapter, seeded from
 * app.manager.appConfig.status, AppConfig.connectCount and AppConfig.sendCount. A fourth index is
 * loaded from AppConfig.retryCount and written back on confirm, but it is not bound to any spinner
 * in this class. Only the menu item titled "确认" stores all four values, saves preferences, shows a
 * toast and returns to the settings screen through onConnected. The back key returns the same way
 * without saving. Dialogs go through DialogFactory, and the reconnect counter is reset on start
 * and set to 1 on stop.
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

public class SetWakeupActivity extends Activity implements MessageCallback {

	/**
	 * Positions 0 to 2; the stored settings are used directly as positions, so each must lie in
	 * that range.
	 */
	private static final String[] WAKEUP_MODES = new String[] { "语音", "震动", "无" };
	private ArrayAdapter modeAdapter;
	int modeIndex1;
	int modeIndex2;
	private int modeIndex3;
	int modeIndex4;

	PocApp app;

	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;

	private ImageView menuButton = null;
	private ImageView backButton = null;
	private SetWakeupHandler handler;
	private Spinner modeSpinner1;
	private Spinner modeSpinner2;
	private Spinner modeSpinner3;

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onConnected() {
		// Opens the settings screen with SETTING_ITEM "0" and finishes; both the back key and a
		// confirmed save come here.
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
		app.manager.currentScreen = "set_password";
		AppState.currentActivity = this;
		Looper looper = Looper.getMainLooper();
		this.handler = new SetWakeupHandler(this, looper);
		setContentView(R.layout.setwakeup);

		this.modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, WAKEUP_MODES);
		this.modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// These values go straight into setSelection below, so they are positions into
		// WAKEUP_MODES.
		this.modeIndex1 = app.manager.appConfig.status;
		this.modeIndex2 = AppConfig.connectCount;
		this.modeIndex3 = AppConfig.retryCount;
		this.modeIndex4 = AppConfig.sendCount;
		
		this.modeSpinner1 = (Spinner) this.findViewById(R.id.spinner1);
		this.modeSpinner1.setAdapter(modeAdapter);
		this.modeSpinner1.setSelection(modeIndex1);
		this.modeSpinner1.setOnItemSelectedListener(new WakeupSecondSpinnerListener(this));

		this.modeSpinner2 = (Spinner) this.findViewById(R.id.spinner2);
		this.modeSpinner2.setAdapter(modeAdapter);
		this.modeSpinner2.setSelection(modeIndex2);
		this.modeSpinner2.setOnItemSelectedListener(new WakeupFirstSpinnerListener(this));

		// The view with id spinner4 is kept in modeSpinner3 and shows modeIndex4, the value
		// written back to AppConfig.sendCount.
		this.modeSpinner3 = (Spinner) this.findViewById(R.id.spinner4);
		modeSpinner3.setAdapter(modeAdapter);
		modeSpinner3.setSelection(modeIndex4);
		modeSpinner3.setOnItemSelectedListener(new WakeupThirdSpinnerListener(this));

		menuButton = (ImageView) this.findViewById(R.id.menu_btn);
		backButton = (ImageView) this.findViewById(R.id.back_btn);
		menuButton.setOnClickListener(new SetWakeupMenuClickListener(this));
		backButton.setOnClickListener(new WakeupClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Ids 0 and 10 to 13 get dedicated dialogs, and any other id goes to createDialog.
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
		// Back leaves without applying the spinner choices.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onConnected();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other title does nothing, and true is returned either way.
		if (item.getTitle().toString().equals("确认")) {
			app.manager.appConfig.status = this.modeIndex1;
			AppConfig.connectCount = this.modeIndex2;
			AppConfig.retryCount = this.modeIndex3;
			AppConfig.sendCount = this.modeIndex4;
			
			// Preferences are saved after all four values are assigned, so the saved state
			// includes every choice.
			app.manager.savePreferences();
			
			AppState.showSettingsToast(3);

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
		// The counter is reset whenever the screen becomes visible and set back to 1 in onStop.
		this.app.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.app.manager.reconnectCount = 1;
	}

}
