/*
 * Shows the settings list and opens a sub-screen for the tapped row, passing the row position as
 * SETTING_ITEM. It holds a wake lock for its whole lifetime and redraws the list on onRefresh. On
 * resume it restarts the app if the manager, the session or the contact display name is missing.
 * The back key and onConnected both open the talk screen and finish.
 */
package com.mellefen.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class SettingActivity extends ListActivity implements MessageCallback {

	private int selectedItem;
	private String settingItem;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	PocApp pocApp;
	private BaseAdapter adapter;

	private SettingHandler handler;

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	int itemType = 0;
	private ImageView backButton = null;
	public static int settingIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		wakeLock.acquire();

		pocApp = (PocApp) getApplicationContext();

		Looper mainLooper = Looper.getMainLooper();
		handler = new SettingHandler(this, mainLooper);
		setContentView(R.layout.setting);
		Bundle extra = getIntent().getExtras();
		// A missing or blank SETTING_ITEM falls back to "group_list". SetpinfoActivity passes "0"
		// when it returns here.
		settingItem = extra.getString("SETTING_ITEM");
		if (null == settingItem || settingItem.trim().length() == 0) {
			settingItem = "group_list";
		}
		pocApp.manager.currentScreen = "setting";
		AppState.currentActivity = this;
		itemType = 4;
		adapter = new SettingListAdapter(this, pocApp.getApplicationContext(), pocApp);
		setListAdapter(adapter);

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new SettingClickListener(this));

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions 0 to 3 open the user-info, password, wakeup and session screens, and any other
		// row does nothing.
		selectedItem = position;

		if (selectedItem == 0) {
			pocApp.manager.openActivityWithExtra(this, "set_user_info", "SETTING_ITEM", String.valueOf(selectedItem));
		} else if (selectedItem == 1) {
			pocApp.manager.openActivityWithExtra(this, "set_password", "SETTING_ITEM", String.valueOf(selectedItem));
		} else if (selectedItem == 2) {
			pocApp.manager.openActivityWithExtra(this, "set_wakeup", "SETTING_ITEM", String.valueOf(selectedItem));
		} else if (selectedItem == 3) {
			pocApp.manager.openActivityWithExtra(this, "set_session", "SETTING_ITEM", String.valueOf(selectedItem));
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			rc = true;
			onConnected();
		}
		return rc;
	}

	@Override
	public void onRefresh() {
		// Redraws the rows from the adapter's current data.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConnected() {
		pocApp.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(0));
		finish();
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
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case 10:
			dialog = DialogFactory.createGroupDialog(pocApp, this, "group_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(pocApp, this);
			break;
		case 12:
			// The exit confirmation here is built with "group_list", whereas the user-info screen
			// passes "login".
			dialog = DialogFactory.createExitConfirmDialog(this, "group_list");
			break;
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(pocApp.manager, this);
			break;
		default:
			dialog = DialogFactory.createDialog(id, pocApp.manager, this);
			break;
		}
		return dialog;	
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, pocApp.manager, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the manager, the session or the contact display name is missing, the app is
		// restarted. Any exception from the restart is ignored, and this screen finishes either
		// way.
		if(pocApp.manager == null || pocApp.manager.userSession  == null
				|| pocApp.manager.userSession.contact.getDisplayName() == null) { 
			try{
				pocApp.restartApp(this);
			}catch(Exception e){

			}
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The reconnect count is reset only when a manager exists.
		if (pocApp.manager != null) {
			pocApp.manager.resetReconnectCount();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Sets the reconnect count to 1 when the screen leaves the foreground.
		pocApp.manager.reconnectCount = 1;
	}
}
