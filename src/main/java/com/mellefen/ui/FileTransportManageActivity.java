/*
 * Lists the file transfer tasks held in app.manager.messageList and lets the user act on one task
 * at a time through option dialogs chosen by the task's state. onCreate acquires a partial wake
 * lock, which onDestroy releases. It also binds a FileTransportAdapter and wires the header
 * buttons. Clicking a row stores the task in currentItem and shows a dialog whose id depends on
 * the task's state and flag; the listeners built for those dialogs receive this activity. Network
 * callbacks arrive through MessageCallback: messages are passed to a handler on the main looper,
 * and onRefresh redraws the list no more than once every five seconds.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.FileTransferTask2;
import com.velvozo.protocol.MessageUtils;

public class FileTransportManageActivity extends ListActivity implements
		MessageCallback {
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	PocApp app;
	private BaseAdapter adapter;
	/**
	 * Time of the last list redraw, compared against the clock by onRefresh to throttle redraws.
	 */
	private long lastRefreshTime;
	/**
	 * Option dialog most recently created or prepared for ids 101 to 106.
	 */
	Dialog dialog;
	/**
	 * Size of messageList captured at each redraw.
	 */
	int itemCount = 0;
	private ImageView menuButton = null;
	private ImageView backButton = null;

	// Stops running transfers and empties the transfer list
	static void deleteAllTasks(FileTransportManageActivity activity) {
		// Every pass removes index 0 whether or not handling throws, so the list shrinks by one
		// each time and the loop ends once it is empty.
		while (activity.app.manager.messageList.size() > 0) {
			FileTransferTask2 task = (FileTransferTask2) activity.app.manager.messageList
					.get(0);
			try {
				// A running task (state 1) is stopped in one of two ways: an outgoing one (flag 0)
				// is set back to state 0 and its send reference is dropped by index and file name,
				// while any other is cancelled.
				if (task.state == 1) {
					if (task.flag == 0) {
						task.state = 0;
						activity.app.manager.removeSendTaskRef(task.index,
								task.fileName);
					} else {
						task.cancel();
					}
				}
				// Any flag-1 task not in state 4 also gets a control message with code 2 for its
				// task code, whether or not it was running.
				if (task.flag == 1 && task.state != 4) {
					SessionRequests.sendFileControl(activity.app.manager,
							task.code, (byte) 2);
				}
				activity.app.manager.messageList.remove(0);
			} catch (Exception e) {
				activity.app.manager.messageList.remove(0);
			}
		}
		// Once the list is empty it is saved and redrawn at once through refreshCount, which skips
		// the five-second throttle.
		activity.app.manager.saveSendFile();
		activity.refreshCount();
	}

	@Override
	public final void onConnected() {
		app.manager.sendLogoutRequest();
		app.restartApp(this);
		finish();
	}

	@Override
	public final void onMessage(Message message) {
		// The handler is built on the main looper, so the message is processed on the main thread
		// and not on the caller's thread.
		handler.sendMessage(message);
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		long now = System.currentTimeMillis();
		long diff = now - lastRefreshTime;
		// Calls within 5000 ms of the last redraw are dropped; for example, with the last redraw
		// at t=10000, a call at t=14000 (diff 4000) does nothing, while one at t=15001 redraws.
		if (diff > 5000) {
			lastRefreshTime = now;
			itemCount = app.manager.messageList.size();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unconditional redraw that also restarts the throttle window, so an onRefresh arriving within
	 * five seconds afterwards is skipped.
	 */
	public final void refreshCount() {
		lastRefreshTime = System.currentTimeMillis();
		itemCount = app.manager.messageList.size();
		adapter.notifyDataSetChanged();
	}

	public final void openTalkTab() {
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX",
				String.valueOf((int) 0));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// The partial wake lock keeps the CPU awake while this screen exists; onDestroy releases
		// it, pairing one acquire with one release per instance.
		wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass()
				.getName());
		wakeLock.acquire();
		app = (PocApp) getApplicationContext();
		// Created before the activity registers itself in AppState, so the handler exists before
		// messages can be forwarded to it.
		handler = new FileTransportHandler(this, Looper.getMainLooper());
		setContentView(R.layout.group_list);
		app.manager.currentScreen = "public final static String";
		AppState.currentActivity = this;
		// Taken before the adapter is built so the first layout pass sees the current list size.
		itemCount = app.manager.messageList.size();
		adapter = new FileTransportAdapter(this, app.getApplicationContext(),
				app);
		setListAdapter(adapter);
		this.menuButton = (ImageView) findViewById(R.id.menu_btn);
		this.backButton = (ImageView) findViewById(R.id.back_btn);
		this.menuButton.setOnClickListener(new FileTransportMenuClickListener(
				this));
		this.backButton
				.setOnClickListener(new FileTransportDialogListener(this));
		refreshCount();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and reuses the result, so text that must change between
		// shows is set again in onPrepareDialog.
		switch (id) {
		// Ids 101 to 106 each inflate their own layout with a different button set for one task
		// state, and each caches the result in the dialog field.
		case 101: {
			View menuView = LayoutInflater.from(this).inflate(
					R.layout.file_send, null);
			Button sendBtn = (Button) menuView.findViewById(R.id.sendfile);
			Button delBtn = (Button) menuView.findViewById(R.id.delfile);
			Button openBtn = (Button) menuView.findViewById(R.id.openfile);
			Button returnBtn = (Button) menuView.findViewById(R.id.returnfile);
			sendBtn.setOnClickListener(new FileUploadClickListener(this));
			delBtn.setOnClickListener(new TransportActionListener(this));
			openBtn.setOnClickListener(new FileTransportActionClickListener(
					this));
			returnBtn.setOnClickListener(new FileTransportCancelListener(this));
			Dialog dialog = new AlertDialog.Builder(this).setView(menuView)
					.create();
			this.dialog = dialog;
			return dialog;
		}
		case 102: {
			View menuView = LayoutInflater.from(this).inflate(
					R.layout.file_download, null);
			Button downloadBtn = (Button) menuView
					.findViewById(R.id.downloadfile);
			Button delBtn = (Button) menuView.findViewById(R.id.delfile);
			Button returnBtn = (Button) menuView.findViewById(R.id.returnfile);
			downloadBtn
					.setOnClickListener(new FileTransportClickListener(this));
			delBtn.setOnClickListener(new TransportActionListener(this));
			returnBtn.setOnClickListener(new FileTransportCancelListener(this));
			Dialog dialog = new AlertDialog.Builder(this).setView(menuView)
					.create();
			this.dialog = dialog;
			return dialog;
		}
		case 103: {
			View menuView = LayoutInflater.from(this).inflate(
					R.layout.file_finish, null);
			Button delBtn = (Button) menuView.findViewById(R.id.delfile);
			Button openBtn = (Button) menuView.findViewById(R.id.openfile);
			Button returnBtn = (Button) menuView.findViewById(R.id.returnfile);
			delBtn.setOnClickListener(new TransportActionListener(this));
			openBtn.setOnClickListener(new FileTransportActionClickListener(
					this));
			returnBtn.setOnClickListener(new FileTransportCancelListener(this));
			Dialog dialog = new AlertDialog.Builder(this).setView(menuView)
					.create();
			this.dialog = dialog;
			return dialog;
		}
		case 104: {
			View menuView = LayoutInflater.from(this).inflate(
					R.layout.file_stopsend, null);
			Button stopBtn = (Button) menuView.findViewById(R.id.stopfile);
			Button delBtn = (Button) menuView.findViewById(R.id.delfile);
			Button openBtn = (Button) menuView.findViewById(R.id.openfile);
			Button returnBtn = (Button) menuView.findViewById(R.id.returnfile);
			stopBtn.setOnClickListener(new FileTransportManageOkListener(this));
			delBtn.setOnClickListener(new TransportActionListener(this));
			openBtn.setOnClickListener(new FileTransportActionClickListener(
					this));
			returnBtn.setOnClickListener(new FileTransportCancelListener(this));
			Dialog dialog = new AlertDialog.Builder(this).setView(menuView)
					.create();
			this.dialog = dialog;
			return dialog;
		}
		case 105: {
			View menuView = LayoutInflater.from(this).inflate(
					R.layout.file_stopdownload, null);
			Button stopBtn = (Button) menuView.findViewById(R.id.stopfile);
			Button delBtn = (Button) menuView.findViewById(R.id.delfile);
			Button returnBtn = (Button) menuView.findViewById(R.id.returnfile);
			stopBtn.setOnClickListener(new FileTransportManageOkListener(this));
			delBtn.setOnClickListener(new TransportActionListener(this));
			returnBtn.setOnClickListener(new FileTransportCancelListener(this));
			Dialog dialog = new AlertDialog.Builder(this).setView(menuView)
					.create();
			this.dialog = dialog;
			return dialog;
		}
		case 106: {
			View menuView = LayoutInflater.from(this).inflate(R.layout.file_err,
					null);
			Button delBtn = (Button) menuView.findViewById(R.id.delfile);
			Button returnBtn = (Button) menuView.findViewById(R.id.returnfile);
			delBtn.setOnClickListener(new TransportActionListener(this));
			returnBtn.setOnClickListener(new FileTransportCancelListener(this));
			Dialog dialog = new AlertDialog.Builder(this).setView(menuView)
					.create();
			this.dialog = dialog;
			return dialog;
		}
		case 109: {
			// Built from currentItem, so this id may only be shown after a row has been clicked.
			String message = "不支持浏览文件" + currentItem.path;
			AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.about).setTitle(R.string.info_prompt).setMessage(
					message).setNegativeButton(R.string.alert_dialog_cancel,
					new FileTransportCloseListener(this))
					.create();
			return alertDialog;
		}
		case 107: {
			AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.about).setTitle(R.string.info_prompt).setMessage(
					"你要删除全部？").setPositiveButton(R.string.alert_dialog_ok,
					new FileTransportDeleteListener(this))
					.setNegativeButton(R.string.alert_dialog_cancel,
							new FileTransportDismissListener(this)).create();
			return alertDialog;
		}
		case 18: {
			String message = ContactGroupListActivity.buildAboutText();
			AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.about).setTitle(R.string.about).setMessage(
					message).setNegativeButton(R.string.alert_dialog_cancel,
					new FileTransportCancelListener2(this))
					.create();
			return alertDialog;
		}
		case 108: {
			long diff = System.currentTimeMillis() - AppState.lastEventTime;
			String message = null;
			// The message depends on the time since AppState.lastEventTime: for example, 45000 ms
			// gives the waiting text and 61000 ms gives the failure text.
			if (diff > 60000) {
				message = "登录文件服务器不成功，没有文件上传功能";
			} else {
				message = "登录文件服务器中，请等待";
			}
			AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.about).setTitle(R.string.about).setMessage(
					message).setNegativeButton(R.string.alert_dialog_cancel,
					new FileTransportRefreshListener(this))
					.create();
			return alertDialog;
		}
		case 13: {
			Dialog dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			return dialog;
		}
		case 12: {
			Dialog dialog = DialogFactory.createExitConfirmDialog(this,
					"public final static String");
			return dialog;
		}
		case 10: {
			Dialog dialog = DialogFactory.createGroupDialog(app, this, "public final static String");
			return dialog;
		}
		case 11: {
			Dialog dialog = DialogFactory.createInviteDialog(app, this);
			return dialog;
		}
		case 21: {
			Dialog dialog = DialogFactory.createUpdateDialog(app.manager, this,
					LoginActivity.pendingItem);
			return dialog;
		}
		// Ids not listed here are built by DialogFactory from the shared manager.
		default: {
			Dialog dialog = DialogFactory.createDialog(id, app.manager, this);
			return dialog;
		}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A nonzero activeSession.valueC adds item 28 to the five items both branches share.
		if (app.manager.activeSession.valueC != 0) {
			MessageUtils.addMainMenuItem(menu, 32);
			MessageUtils.addMainMenuItem(menu, 4);
			MessageUtils.addMainMenuItem(menu, 28);
			MessageUtils.addMainMenuItem(menu, 2);
			MessageUtils.addMainMenuItem(menu, 7);
			MessageUtils.addMainMenuItem(menu, 12);
		} else {
			MessageUtils.addMainMenuItem(menu, 32);
			MessageUtils.addMainMenuItem(menu, 4);
			MessageUtils.addMainMenuItem(menu, 2);
			MessageUtils.addMainMenuItem(menu, 7);
			MessageUtils.addMainMenuItem(menu, 12);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Only the initial press (repeat count 0) opens exit dialog 12; repeats from a held
			// key are consumed without showing it again. Other keys return false without calling
			// super.
			if (event.getRepeatCount() == 0) {
				showDialog(12);
			}
			handled = true;
		}
		}
		return handled;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		currentItem = (FileTransferTask2) app.manager.messageList.get(position);
		// State 4 opens 103. For flag 0, state 1 opens 104 and any other state opens 101. For any
		// other flag, state 1 opens 105 and anything else opens 102. For example, flag 1 with
		// state 2 gives 102.
		if (currentItem.state == 4) {
			showDialog(103);
		} else if (currentItem.flag == 0) {
			if (currentItem.state == 1) {
				showDialog(104);
			} else {
				showDialog(101);
			}
		} else if (currentItem.state == 1) {
			showDialog(105);
		} else {
			showDialog(102);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatch is by the item's title text, so each literal must match the title MessageUtils
		// gave the item, or the method returns false.
		String s = item.getTitle().toString();
		if (s.equals("设置")) {
			app.manager.openActivityWithExtra(this, "setting",
					"SETTING_ITEM", "group_list");
			return true;
		}
		if (s.equals("查看当前会话")) {
			// The session screen opens only when valueC is nonzero and ChatManager.members is set;
			// otherwise a toast is shown.
			if (app.manager.activeSession.valueC == 0
					|| ChatManager.members == null) {
				AppState.showToast("会话已结束");
			} else {
				app.manager.openSessionActivity(this,
						"group_list");
			}
			return true;
		}
		if (s.equals("退出")) {
			showDialog(12);
			return true;
		}
		if (s.equals("关于")) {
			showDialog(18);
			return true;
		}
		if (s.equals("登出")) {
			app.manager.resetToLogin();
			return true;
		}
		if (s.equals("全部删除")) {
			showDialog(107);
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog alertDialog = null;
		switch (id) {
		// Because managed dialogs are reused, each show stores the live instance again in the
		// dialog field.
		case 101: {
			this.dialog = dialog;
			return;
		}
		case 102: {
			this.dialog = dialog;
			return;
		}
		case 103: {
			this.dialog = dialog;
			return;
		}
		case 104: {
			this.dialog = dialog;
			return;
		}
		case 105: {
			this.dialog = dialog;
			return;
		}
		case 106: {
			this.dialog = dialog;
			return;
		}
		case 108: {
			alertDialog = (AlertDialog) dialog;
			long diff = System.currentTimeMillis() - AppState.lastEventTime;
			// Here the cutoff is 90000 ms: for example, 80000 ms since the last event shows the
			// waiting text and 95000 ms shows the failure text.
			if (diff > 90000) {
				alertDialog.setMessage("登录文件服务器不成功，没有文件上传功能");
			} else {
				alertDialog.setMessage("登录文件服务器中，请等待");
			}
			return;
		}
		case 109: {
			alertDialog = (AlertDialog) dialog;
			// Refreshes the text for whichever row is now in currentItem, since the cached dialog
			// may have been created for a different row.
			alertDialog.setMessage("不支持浏览文件" + currentItem.path);
			return;
		}
		default: {
			DialogFactory.updateDialog(id, dialog, app.manager, this);
			return;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MessageUtils.removeSessionMenuItem(menu, app.manager.activeSession.valueC);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		app.manager.currentScreen = "public final static String";
		AppState.currentActivity = this;
		// A null list leaves the screen registered but skips the per-task checks below.
		if (app.manager.messageList == null)
			return;
		for (int i = 0; i < app.manager.messageList.size(); i++) {
			FileTransferTask2 m = (FileTransferTask2) app.manager.messageList.get(i);
			// For each task AppState does not consider ready, user info is requested keyed by
			// totalSize for type 0 and by checksum for any other type.
			if (!AppState.isMessageReady(m))
				if (m.type == 0) {
					SessionRequests.sendGroupUserInfoRequest(app.manager,
							m.totalSize);
				} else {
					SessionRequests.sendGroupUserInfoRequest(app.manager,
							m.checksum);
				}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starting the screen resets the manager's reconnect counter, and onStop sets it to 1.
		app.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		app.manager.reconnectCount = 1;
	}

	private FileTransportHandler handler;
	FileTransferTask2 currentItem;
}
