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
import com.velvozo.protocol.ListItem;
import com.velvozo.protocol.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks group members for a multi-user session. The first level lists the groups (one row per
 * entry of groupList, type 0); a group row opens its members (type 1, name = user id). Saving
 * puts the checked members into selectedMembers, which the multi-user session screen takes over.
 */
public class GroupNewActivity extends ListActivity implements MessageCallback {
	/** The saved picks, ListItems whose name is the user id. */
	public static List selectedMembers;

	PocApp app;
	List selectables = new ArrayList();
	int groupCount;
	// 1 marks a checked row, by position in selectables
	int[] checkedStates = new int[1000];
	// the group whose members are listed, or null on the group level
	private GroupInfo group;
	private GroupNewAdapter adapter;
	private GroupNewHandler handler;

	private void loadSelectables() {
		selectables.clear();
		if (group == null) {
			for (int i = 0; i < app.manager.groupList.size(); i++) {
				ListItem item = new ListItem();
				item.setType((byte) 0);
				item.setName(String.valueOf(((GroupInfo) app.manager.groupList.get(i)).groupId));
				selectables.add(item);
			}
		} else {
			for (int i = 0; i < group.members.size(); i++) {
				GroupUserInfoReply member = (GroupUserInfoReply) group.members.get(i);
				if (member.userId != app.manager.userSession.contact.userId) {
					ListItem item = new ListItem();
					item.setType((byte) 1);
					item.setName(String.valueOf(member.userId));
					selectables.add(item);
				}
			}
		}
		groupCount = selectables.size();
	}

	private void showLevel(GroupInfo shown) {
		group = shown;
		checkedStates = new int[1000];
		loadSelectables();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the checked members in selectedMembers and goes back to the multi-user session screen.
	 */
	final void saveGroup() {
		if (selectedMembers == null) {
			selectedMembers = new ArrayList();
		} else {
			selectedMembers.clear();
		}
		for (int i = 0; i < groupCount; i++) {
			if (checkedStates[i] == 1 && ((ListItem) selectables.get(i)).getType() == 1) {
				selectedMembers.add(selectables.get(i));
			}
		}
		AppState.reportAddedMembers(selectedMembers);
		onConnected();
	}

	@Override
	public final void onConnected() {
		app.manager.openActivity(this, "multiuser_session_activity");
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		loadSelectables();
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
		handler = new GroupNewHandler(this, Looper.getMainLooper());
		setContentView(R.layout.add_grpman_list);
		app.manager.currentScreen = "group_new_activity";
		AppState.currentActivity = this;
		loadSelectables();
		adapter = new GroupNewAdapter(this, this, app);
		setListAdapter(adapter);
		findViewById(R.id.menu_btn).setOnClickListener(new GroupNewMenuClickListener(this));
		findViewById(R.id.back_btn).setOnClickListener(new GroupNewSaveClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 10:
			return DialogFactory.createGroupDialog(app, this, "group_list");
		case 11:
			return DialogFactory.createInviteDialog(app, this);
		case 13:
			return DialogFactory.createLoginErrorDialog(app.manager, this);
		// OK closes the connections and goes to the login screen; Cancel only dismisses.
		case 28:
			return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("您要登出吗？").setPositiveButton(R.string.alert_dialog_ok, new GroupNewRetryListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new GroupNewCancelListener(this)).create();
		default:
			return DialogFactory.createDialog(id, app.manager, this);
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MessageUtils.addMainMenuItem(menu, 9);
		MessageUtils.addMainMenuItem(menu, 11);
		MessageUtils.addMainMenuItem(menu, 7);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		if (title.equals("确认")) {
			saveGroup();
		} else if (title.equals("返回")) {
			onConnected();
		} else if (title.equals("登出")) {
			showDialog(28);
		} else {
			return false;
		}
		return true;
	}

	// Back on a member level returns to the groups; on the group level it leaves without saving.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (group != null) {
				showLevel(null);
			} else {
				onConnected();
			}
			return true;
		}
		return false;
	}

	// A group row opens its members and asks the server for the current list; a member row that
	// the adapter left enabled toggles its check.
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		ListItem item = (ListItem) selectables.get(position);
		if (item.getType() != 1) {
			GroupInfo shown = (GroupInfo) app.manager.groupList.get(position);
			SessionRequests.sendGetUserInfo(app.manager, shown.groupId);
			showLevel(shown);
			return;
		}
		CheckBox box = (CheckBox) view.findViewById(R.id.multibox);
		if (box.isEnabled()) {
			box.toggle();
			checkedStates[position] = box.isChecked() ? 1 : 0;
		}
	}
}
