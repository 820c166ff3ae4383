package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions for one entry of app.manager.pendingRecords, whose position arrives in the
 * "MAN_LIST_ITEM" extra: call it or wake it up. The record's description is the user id.
 */
public class ContactMenuActivity extends ListActivity implements MessageCallback {
	PocApp app;
	List items;
	int selectedIndex;
	private ContactMenuHandler handler;
	private BaseAdapter adapter;
	private Dialog progressDialog;
	private DelayedCallThread callTimer;

	private long selectedUserId() {
		return Long.parseLong(((ResultInfo) app.manager.pendingRecords.get(selectedIndex)).description);
	}

	// The wait dialog comes first, since showing dialog 0 starts the 20 s timeout.
	private void callSelected() {
		showDialog(0);
		SessionRequests.sendSessionCallByType(app.manager, selectedUserId(), (byte) 0, (byte) 1);
	}

	final void dismissProgress() {
		if (callTimer != null) {
			callTimer.cancel();
			callTimer = null;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	final void refreshView() {
		adapter.notifyDataSetChanged();
	}

	// Back goes to the list this menu was opened from.
	@Override
	public final void onConnected() {
		app.manager.openActivity(this, "contact_list");
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		refreshView();
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		selectedIndex = Integer.parseInt(getIntent().getExtras().getString("MAN_LIST_ITEM"));
		items = new ArrayList();
		items.add("发起单呼");
		items.add("唤醒");
		items.add("返回");
		handler = new ContactMenuHandler(this, Looper.getMainLooper());
		setContentView(R.layout.linkman_menulist);
		app.manager.currentScreen = "contact_menu";
		AppState.currentActivity = this;
		adapter = new ContactMenuAdapter(this, this);
		setListAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.create_session));
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(app, this, "linkman_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(app, this);
			break;
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			break;
		case 14:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("您是否要结束当前会话？").setPositiveButton(R.string.alert_dialog_ok, new ContactMenuDeleteListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new ContactMenuDismissListener(this)).create();
			break;
		case 22:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(R.string.wakeup_Info_notsms).setPositiveButton(R.string.wakeup_telnotsms, new ContactMenuWakeListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new ContactMenuCancelListener(this)).create();
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
		}
		return dialog;
	}

	// Each showing of dialog 0 restarts the 20 s countdown; its code 1 ends in a "create failed" toast.
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		if (id == 0) {
			progressDialog = dialog;
			if (callTimer != null) {
				callTimer.cancel();
			}
			callTimer = new DelayedCallThread(app.manager, this, 20000L, 1);
		} else {
			DialogFactory.updateDialog(id, dialog, app.manager, this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onConnected();
			return true;
		}
		return false;
	}

	// A call while a session is active first asks to end that session (dialog 14).
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		String item = (String) items.get(position);
		if (item.equals("发起单呼")) {
			if (app.manager.activeSession.valueC != 0L) {
				showDialog(14);
			} else {
				callSelected();
			}
		} else if (item.equals("唤醒")) {
			showDialog(22);
		} else {
			onConnected();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		dismissProgress();
	}
}
