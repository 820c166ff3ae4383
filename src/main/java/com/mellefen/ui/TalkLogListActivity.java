/*
 * Lists recent talk sessions and offers a menu for settings, viewing the active session, deleting
 * all, logging out and exiting. Tapping a row opens the talk_session screen for that record.
 * Messages from the MessageCallback interface are passed to a TalkLogListHandler on the main
 * looper. On every resume it walks app.manager.ignoreList and requests user info for any caller or
 * callee that AppState.findContact does not return. A partial wake lock is held from onCreate to
 * onDestroy.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.RecordList;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.TimedEvent;
import com.downloader.net.SessionRequests;

/**
 * Talk-log list backed by AppState.pttData records. count caches their size and is
 * re-read in onCreate and onRefresh.
 */
public class TalkLogListActivity extends ListActivity implements
		MessageCallback {
	PocApp app;
	int count = 0;
	private TalkLogListHandler handler;
	private BaseAdapter adapter;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private ImageView menuButton = null;
	private ImageView backButton = null;

	/**
	 * The view-current-session item (28) is added only while activeSession.valueC is nonzero and
	 * ChatManager.members is set. onPrepareOptionsMenu calls this each time the menu opens, so the
	 * item tracks the current session.
	 */
	private void addMenuItems(Menu menu) {
		MessageUtils.addMainMenuItem(menu, 32);
		MessageUtils.addMainMenuItem(menu, 4);
		if (app.manager.activeSession.valueC != 0 && ChatManager.members != null) {
			MessageUtils.addMainMenuItem(menu, 28);
		}
		MessageUtils.addMainMenuItem(menu, 7);
		MessageUtils.addMainMenuItem(menu, 12);

	}

	@Override
	public final void onConnected() {
		// Saves the talk data and sends logout before restarting the app and finishing.
		AppState.pttData.saveAll();
		app.manager.sendLogoutRequest();
		app.restartApp(this);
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
		// Re-reads the size of the same recent list that onListItemClick indexes, then asks the
		// adapter to redraw.
		count = AppState.pttData.getRecentList().size();
		adapter.notifyDataSetChanged();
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
		app.manager.currentScreen = "talklog_list";
		AppState.currentActivity = this;
		Looper l = Looper.getMainLooper();
		handler = new TalkLogListHandler(this, l);

		setContentView(R.layout.calllog_list);
		count = AppState.pttData.getRecentList().size();
		adapter = new TalkLogListAdapter(this, this, app);
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(
				new TalkLogItemLongClickListener(this));
		menuButton = (ImageView) findViewById(R.id.menu_btn);
		backButton = (ImageView) findViewById(R.id.back_btn);
		menuButton.setOnClickListener(new TalkLogListClickListener(this));
		backButton.setOnClickListener(new TalkLogClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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
		case 12:
			dialog = DialogFactory.createExitConfirmDialog(this,
					"talklog_list");
			break;
		case 25:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.info_prompt)
					.setMessage(R.string.delete_all_List)
					.setPositiveButton(R.string.delete_all_List_ok,
							new TalkLogClearListener(this))
					.setNegativeButton(R.string.alert_dialog_cancel,
							new TalkLogListCancelListener(this)).create();
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		addMenuItems(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				// Back asks for exit confirmation (dialog 12) instead of closing; repeats are
				// consumed without reopening it.
				showDialog(12);
			}
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Id, type and the origin screen are joined with semicolons; id 42 with type 1 gives
		// "42;1;talklog_list".
		RecordList item = (RecordList) AppState.pttData.getRecentList().get(position);
		app.manager.openActivityWithExtra(this, "talk_session",
				"TALK_SESSION_ITEM",
				String.valueOf(item.getId()) + ";"
						+ String.valueOf(item.getType()) + ";"
						+ String.valueOf("talklog_list"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatch compares item titles as text: settings, view current session, exit, delete all
		// and log out. An unmatched title returns false.
		String sTitle = item.getTitle().toString();
		if (sTitle.equals("设置")) {
			app.manager.openActivityWithExtra(this, "setting",
					"SETTING_ITEM", "talklog_list");
		} else if (sTitle.equals("查看当前会话")) {
			// The session is checked again because it may have ended since the menu was built.
			if (app.manager.activeSession.valueC != 0 && ChatManager.members != null) {
				app.manager.openSessionActivity(this,
						"talklog_list");
			} else {
				AppState.showToast("会话已结束");
			}

		} else if (sTitle.equals("退出")) {
			showDialog(12);
		} else if (sTitle.equals("全部删除")) {
			showDialog(25);
		} else if (sTitle.equals("登出")) {
			app.manager.resetToLogin();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager, this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps items from piling up each time the menu opens.
		menu.clear();
		addMenuItems(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		app.manager.currentScreen = "talklog_list";
		AppState.currentActivity = this;
		String gId = null;
		// User info is requested for every record's startValue, and for valueB unless flagB is 2,
		// the group-call kind. An unknown id shared by several records is requested once per
		// record.
		for (int i = 0; i < app.manager.ignoreList.size(); i++) {
			TimedEvent item = app.manager.ignoreList.get(i);

			gId = String.valueOf(item.startValue);
			Object contact = AppState.findContact(gId);
			if (contact == null) {
				SessionRequests.sendGroupUserInfoRequest(app.manager,
						item.startValue);
			}
			if (item.flagB != 2) {
				gId = String.valueOf(item.valueB);
				contact = AppState.findContact(gId);
				if (contact == null) {
					SessionRequests.sendGroupUserInfoRequest(app.manager,
							item.valueB);
				}
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		app.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart resets the reconnect count through the manager; this sets it to 1 once the
		// screen is hidden.
		app.manager.reconnectCount = 1;
	}
}
