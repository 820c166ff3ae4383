package com.mellefen.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.MessageUtils;

/**
 * Members of the active session ("TALK_USER_FORM"). In a group session the rows are the group's
 * members, and offline ones can be ticked and woken up; otherwise the rows are ChatManager.members.
 */
public class SessionMemberActivity extends ListActivity implements MessageCallback {

	PocApp app;

	/** 群组会话时为该群组，否则为null */
	GroupInfo groupInfo;

	/** 每行的勾选状态，1为选中 */
	int[] checkStates = new int[0];

	private SessionMemberHandler handler;

	private BaseAdapter adapter;

	private Dialog waitDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		app.manager.currentScreen = "TALK_USER_FORM";
		AppState.currentActivity = this;
		handler = new SessionMemberHandler(this, Looper.getMainLooper());
		setContentView(R.layout.session_member);

		// flagB 2 is a group session, whose valueB is the group id.
		if (app.manager.activeSession.flagB == 2) {
			groupInfo = ChatUtils.findSessionById(app.manager, app.manager.activeSession.valueB);
		}
		refreshMembers();
		adapter = new SessionMemberAdapter2(this, this, app);
		setListAdapter(adapter);
		findViewById(R.id.menu_btn).setOnClickListener(new SessionMemberMenuListener(this));
		findViewById(R.id.member_wakeup_btn).setOnClickListener(new SessionMemberClickListener(this));

		// The group's member states are fetched again; any reply closes the wait dialog.
		if (groupInfo != null) {
			showDialog(0);
			SessionRequests.sendGetUserInfo(app.manager, groupInfo.groupId);
		}
	}

	/**
	 * Keeps one check state per group member, and redraws the list.
	 */
	final void refreshMembers() {
		if (groupInfo != null && checkStates.length != groupInfo.members.size()) {
			checkStates = new int[groupInfo.members.size()];
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends a wake-up to every ticked member.
	 */
	final void onButtonClick() {
		int count = 0;
		for (int i = 0; groupInfo != null && i < checkStates.length && i < groupInfo.members.size(); i++) {
			if (checkStates[i] == 1) {
				app.manager.sendWakeupSms(((GroupUserInfoReply) groupInfo.members.get(i)).userId);
				count++;
			}
		}
		AppState.showToast(count > 0 ? "唤醒请求已发送" : "请先选择要唤醒的成员");
	}

	final void dismissWait() {
		if (waitDialog != null) {
			waitDialog.cancel();
			waitDialog = null;
		}
	}

	/**
	 * The session has ended (6411): back to the records tab.
	 */
	final void finishTalk() {
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(2));
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MessageUtils.addMainMenuItem(menu, 5);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().toString().equals("唤醒")) {
			onButtonClick();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onConnected();
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			waitDialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.refresh_data));
			return waitDialog;
		}
		return DialogFactory.createDialog(id, app.manager, this);
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public final void onRefresh() {
		refreshMembers();
	}

	/**
	 * Back to the session screen.
	 */
	@Override
	public final void onConnected() {
		app.manager.openSessionActivity(this, "group_list");
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}
}
