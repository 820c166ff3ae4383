/*
 * Shows the details of one talk-log record, chosen by the TALK_LOG_ITEM index into
 * app.manager.ignoreList, and offers menu actions to call back, delete the record or return. A
 * callback picks a single call, a group call or a multi-party redial from the record's fields,
 * shows the progress dialog and sends the matching SessionRequests. The progress dialog (id 0) is
 * paired with a 20-second DelayedCallThread. Both are torn down together by dismissDialogs on
 * onStop or dismissWait. The back key and the delete and return menu items all end in onConnected,
 * which reopens the talk screen on its talk-log tab.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.TimedEvent;
import com.downloader.net.SessionRequests;

public class TalkLogInfoActivity extends Activity implements MessageCallback {
	private TalkLogInfoHandler handler;
	/**
	 * Kept so it can be cancelled before a replacement starts or when the screen stops.
	 */
	private DelayedCallThread timeoutTimer;
	private Dialog waitDialog;
	int position;
	PocApp app;
	private TextView infoView;
	private ImageView menuButton;
	private ImageView backButton;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	TimedEvent currentCall;

	/**
	 * Sends a wake-up request, shows the progress dialog, records the call, then sends the session
	 * call. A userId of 0 is still dialled but is recorded with a last setup argument of 1 instead
	 * of 0; the menu passes 0 for an incoming single call whose flagA is 1.
	 */
	final void callBack(long userId) {
		SessionRequests.sendWakeupRequest(app.manager, userId,
				(byte) 0, (byte) 1);
		showDialog(0);
		currentCall = new TimedEvent();

		if (userId != 0) {
			currentCall.setup((byte) 1,
					(byte) 1, app.manager.userSession.contact.userId, userId,
					0L, (byte) 0);
		} else {
			currentCall.setup((byte) 1,
					(byte) 1, app.manager.userSession.contact.userId, userId,
					0L, (byte) 1);
		}
		SessionRequests.sendSessionCallByType(app.manager, userId,
				(byte) 0, (byte) 1);
	}

	void startCall(long groupId) {
		this.currentCall = new TimedEvent();
		this.currentCall.setup((byte) 1, (byte) 2,
				app.manager.userSession.contact.userId, groupId, 0L, (byte) 0);
		showDialog(0);
		SessionRequests.sendSessionCallByType(app.manager, groupId,
				(byte) 2, (byte) 2);
	}

	/**
	 * A null id list shows a toast saying the multi-party data is damaged, and nothing is sent.
	 */
	void redial(TimedEvent item) {
		if (item.parseIdList() != null) {
			showDialog(0);
			SessionRequests.sendAddContacts(app.manager, item.parseIdList(), 0L);
		} else {
			AppState.showToast("多人会话数据损坏，不能对讲回拨");
		}
	}

	/**
	 * Nulls both fields after cancelling, so repeated calls do nothing and the next showDialog(0)
	 * starts fresh.
	 */
	private void dismissDialogs() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		if (waitDialog != null) {
			waitDialog.cancel();
			waitDialog = null;
		}
	}

	@Override
	public final void onConnected() {
		// Index 2 selects the talk-log tab in TalkActivity.
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX",
				String.valueOf(2));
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
		final Intent myIntent = getIntent();
		Bundle b = myIntent.getExtras();
		String s = b.getString("TALK_LOG_ITEM");
		position = 0;

		if (s != null && s.trim().length() > 0) {
			position = Integer.parseInt(s);
		}
		Looper l = Looper.getMainLooper();
		handler = new TalkLogInfoHandler(this, l);
		setContentView(R.layout.calllog_info);
		app.manager.currentScreen = "talklog_info";
		AppState.currentActivity = this;
		infoView = (TextView) findViewById(R.id.talklog_info);

		// An index outside ignoreList throws here; for example 3 on a two-record list.
		TimedEvent item = app.manager.ignoreList.get(position);

		String msg = "呼叫时间：" + item.dateText + "\n" + "记录类型：";
		// kind 0 reads as incoming, 1 as outgoing and any other value as missed.
		if (item.kind == 0) {
			msg += "呼入\n";
		} else if (item.kind == 1) {
			msg += "呼出\n";
		} else {
			msg += "未接\n";
		}

		// When flagA is 1, the caller is named from id 0 instead of startValue.
		if (item.flagA == 1) {
			msg += "主叫：" + ChatUtils.getDisplayName(app.manager, 0L)
					+ "\n";

		} else {
			msg += "主叫："
					+ ChatUtils.getDisplayName(app.manager,
							item.startValue) + "\n";
		}

		// Multi-party records (flagB 6) have no single callee, so that line is left out. The
		// call-type line then reads 1 single, 2 group, 6 multi-party and anything else blank.
		if (item.flagB != 6) {
			msg += "被叫："
					+ ChatUtils.resolveSourceName(app.manager,
							item.flagB, item.valueB, item.version) + "\n";
		}
		msg += "呼叫类型：";
		if (item.flagB == 1) {
			msg += "单呼\n";
		} else if (item.flagB == 2) {
			msg += "组呼\n";
		} else if (item.flagB == 6) {
			msg += "多人会话\n";
		} else {
			msg += "\n";
		}

		infoView.setText(msg);
		menuButton = (ImageView) findViewById(R.id.menu_btn);
		backButton = (ImageView) findViewById(R.id.back_btn);
		menuButton.setOnClickListener(new TalkLogInfoMenuClickListener(this));
		backButton.setOnClickListener(new TalkLogInfoClickListener(this));
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(app, this,
					"talklog_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(app, this);
			break;
		// Any earlier timer is cancelled before a new 20000 ms one starts, so only one timeout is
		// pending.
		case 0:
			waitDialog = DialogFactory.createProgressDialog(this, this
					.getResources().getString(R.string.create_session));
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			timeoutTimer = new DelayedCallThread(app.manager, this, 20000L,
					1);
			dialog = waitDialog;
			break;
		case 14:
			// Asks whether to end the current session; shown instead of dialling while another
			// session is active.
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.info_prompt)
					.setMessage("您是否要结束当前会话？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new TalkLogInfoOkListener(this))
					.setNegativeButton(R.string.alert_dialog_cancel,
							new TalkLogInfoCancelListener(this)).create();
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
		app.manager.ignoreList.get(position);
		MessageUtils.addContextMenuItem(menu, 1, 3);
		MessageUtils.addContextMenuItem(menu, 2, 21);
		MessageUtils.addContextMenuItem(menu, 3, 11);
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
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onConnected();
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			// Dialling happens only when activeSession.valueC is 0; otherwise dialog 14 asks
			// first. Single calls (flagB 1) dial startValue for incoming records (0 when flagA is
			// 1) and valueB for the rest. Group calls (flagB 2) use startCall. Multi-party calls
			// (flagB 6) need this user to be the caller and a non-empty idList. Example: an
			// outgoing single record with valueB 42 and no active session calls callBack(42).
			TimedEvent record = (TimedEvent) app.manager.ignoreList
					.get(position);
			if (record.flagB == 1) {
				if (record.kind == 0) {
					if (app.manager.activeSession.valueC != 0) {
						showDialog(14);
					} else if (record.flagA != 1)
						callBack(record.startValue);
					else {
						callBack(0L);
					}
				} else if (app.manager.activeSession.valueC != 0) {
					showDialog(14);
				} else {
					callBack(record.valueB);
				}
			} else if (record.flagB == 2) {
				if (app.manager.activeSession.valueC != 0) {
					showDialog(14);
				} else {
					startCall(record.valueB);
				}
			} else if (record.flagB == 6) {
				TimedEvent item1 = app.manager.ignoreList.get(position);
				if (item1.startValue != app.manager.userSession.contact.userId) {
					AppState.showToast("多人会话主叫用户才能对讲回拨");
				} else if (item1.idList == null || item1.idList.length() <= 0) {
					AppState.showToast("多人会话数据损坏，不能对讲回拨");
				} else if (app.manager.activeSession.valueC != 0) {
					showDialog(14);
				} else {
					redial(item1);
				}
			}
			return true;
		}
		case 3: {
			onConnected();
			return true;
		}
		case 2: {
			// After the removal, position no longer points at this record, so the screen persists
			// the log and leaves at once.
			app.manager.ignoreList.remove(position);
			app.manager.saveTalkLog();
			onConnected();
			return true;
		}
		}
		return false;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
		case 0:
			// Dialogs are cached after the first onCreateDialog, so this runs on every
			// showDialog(0). It recaptures the dialog, which dismissDialogs may have nulled, and
			// restarts the 20-second timer.
			waitDialog = dialog;
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			timeoutTimer = new DelayedCallThread(app.manager, this, 20000L,
					1);
			break;
		default:
			DialogFactory.updateDialog(id, dialog, app.manager, this);
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		app.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closing the wait state here stops a timeout from acting on a hidden screen.
		dismissDialogs();
		app.manager.reconnectCount = 1;
	}

	/**
	 * Public entry for other classes to close the wait dialog and cancel its timer.
	 */
	public final void dismissWait() {
		dismissDialogs();
	}
}
