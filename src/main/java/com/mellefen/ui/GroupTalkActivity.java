package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.ItemList;
import com.velvozo.protocol.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks members of one group (id in the "GROUP_TALK_CHOOSE_FORM_ITEM" extra) and invites them into
 * the running session (mode 1) or starts a session with them: the first chosen member is called,
 * and the 9018 reply (GroupTalkMessageHandler) enters the session and calls the others.
 */
public class GroupTalkActivity extends ListActivity implements MessageCallback {
	/** Set by the screens that open a group session picker: 1 invites from a session, 2 builds a multi-user one. */
	static int mode;

	PocApp app;
	long groupId;
	// the group's members other than the local user
	List members = new ArrayList();
	int memberCount;
	// the chosen members, in list order
	ItemList groupMembers = new ItemList();
	private GroupManChoiceAdapter adapter;
	private GroupTalkMessageHandler handler;
	private Dialog progressDialog;
	private DelayedCallThread callTimer;

	private void loadMembers() {
		members.clear();
		GroupInfo group = AppState.findGroupById(String.valueOf(groupId));
		if (group != null) {
			for (int i = 0; i < group.members.size(); i++) {
				GroupUserInfoReply member = (GroupUserInfoReply) group.members.get(i);
				if (member.userId != app.manager.userSession.contact.userId) {
					members.add(member);
				}
			}
		}
		memberCount = members.size();
	}

	/**
	 * Takes the checked members. Opened from a session (mode 1), it invites them into that session
	 * and goes back to it. Otherwise, with a session still active it asks to end it first (dialog
	 * 14), else it calls the first chosen member.
	 */
	final void handleClick() {
		groupMembers.clear();
		for (int i = 0; i < memberCount; i++) {
			if (Boolean.TRUE.equals(adapter.checkedStates.get(i))) {
				groupMembers.addItem((GroupUserInfoReply) members.get(i), groupId);
			}
		}
		if (groupMembers.size() == 0) {
			AppState.showToast("请选择组员");
		} else if (mode == 1 && app.manager.activeSession.valueC != 0L) {
			for (int i = 0; i < groupMembers.size(); i++) {
				SessionRequests.sendSessionCall(app.manager, app.manager.activeSession.valueC, groupMembers.getItem(i).userId, 0, groupId);
			}
			onConnected();
		} else if (app.manager.activeSession.valueC != 0L) {
			showDialog(14);
		} else {
			showDialog(0);
			SessionRequests.sendSessionCallByType(app.manager, groupMembers.getItem(0).userId, (byte) 0, (byte) 1);
		}
	}

	final void dismissDialogs() {
		if (callTimer != null) {
			callTimer.cancel();
			callTimer = null;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	public final void onConnected() {
		if (app.manager.activeSession.valueC != 0L) {
			app.manager.openSessionActivity(this, "group_list");
		} else {
			app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(0));
		}
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		loadMembers();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		groupId = Long.parseLong(getIntent().getExtras().getString("GROUP_TALK_CHOOSE_FORM_ITEM"));
		handler = new GroupTalkMessageHandler(this, Looper.getMainLooper());
		setContentView(R.layout.add_grpman_list);
		app.manager.currentScreen = "group_talk_choose_form";
		AppState.currentActivity = this;
		loadMembers();
		adapter = new GroupManChoiceAdapter(this, this, app);
		setListAdapter(adapter);
		findViewById(R.id.menu_btn).setOnClickListener(new GroupTalkMenuClickListener(this));
		findViewById(R.id.back_btn).setOnClickListener(new GroupTalkClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.create_session));
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(app, this, "group_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(app, this);
			break;
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			break;
		case 14:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("您是否要结束当前会话？").setPositiveButton(R.string.alert_dialog_ok, new GroupTalkExitClickListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new GroupTalkCancelClickListener(this)).create();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MessageUtils.addMainMenuItem(menu, 9);
		MessageUtils.addMainMenuItem(menu, 11);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		if (title.equals("确认")) {
			handleClick();
		} else if (title.equals("返回")) {
			onConnected();
		} else {
			return false;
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
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		CheckBox box = (CheckBox) view.findViewById(R.id.multibox);
		box.toggle();
		adapter.checkedStates.put(position, box.isChecked());
	}

	@Override
	public void onStop() {
		super.onStop();
		dismissDialogs();
	}
}
