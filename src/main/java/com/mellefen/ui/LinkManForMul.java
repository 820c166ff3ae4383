/*
 * A multi-select contact picker: it lists the contacts from app.manager.historyList, keeps a 0/1
 * mark per row position in checkedStates, and the options menu selects, clears or inverts those
 * marks. On the confirm item it copies the marked rows with online state 2 into the static
 * selectedUsers list and opens "multiuser_session_activity". onRefresh reloads contacts and
 * notifies the adapter, and onMessage hands messages to a handler on the main looper. onCreate
 * must run first, because it sets up checkedStates, app, contacts and adapter, and it takes a wake
 * lock that onDestroy releases.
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
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ListItem;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.RelationUserInfoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinkManForMul extends ListActivity implements
		MessageCallback{

	private String searchText;
	private BaseAdapter adapter;
	PocApp app;
	ArrayList contacts;
	/**
	 * Static, so the list outlives this activity instance; each confirm either creates it or
	 * clears it before refilling it, then hands it to AppState.reportAddedMembers.
	 */
	public static List selectedUsers;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private LinkManForMulHandler messageHandler;
	/**
	 * Mirrors contacts.size() after each reload in onCreate and onRefresh.
	 */
	int contactCount = 0;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	// one entry per list row, 1 marks a selected contact
	int[] checkedStates = null;

	/**
	 * Returns false for a null or blank id without sending anything. Otherwise the id is parsed
	 * with Long.parseLong, which throws NumberFormatException on non-digit text. true only means
	 * the add request was sent, not that the contact was added.
	 */
	final boolean addLinkman(String userId, String adminMsg) {
		if (userId == null || userId.trim().length() <= 0) {
			return false;
		}

		SessionRequests.sendAddContact(app.manager, Long.parseLong(userId), adminMsg);

		return true;
	};

	/**
	 * Rebuilds contacts from historyList in the same order. A non-empty searchText keeps entries
	 * whose decimal id or name contains it; for example, "12" matches id 3124. checkedStates only
	 * grows to fit, so marks stay tied to row positions, not to contacts.
	 */
	private void loadContacts() {
		contacts.clear();

		for (int i = 0; i < app.manager.historyList.size(); i++) {
			RelationUserInfoResponse command = (RelationUserInfoResponse)app.manager.historyList.get(i);
			if ((searchText != null) && (searchText.length() > 0)) {
				if (("" + command.userId).indexOf(searchText) >= 0) {
					contacts.add(command);
				} else if (command.user.getDisplayName().indexOf(searchText) >= 0) {
					contacts.add(command);
				}
			} else {
				contacts.add(command);
			}
		}

		// Arrays.copyOf pads the new slots with 0 (unmarked). The array never shrinks, so marks
		// past the current size are kept and reapply to whichever contact later lands in that row.
		if (contacts.size() > checkedStates.length) {
			checkedStates = Arrays.copyOf(checkedStates, contacts.size());
		}
	}

	/**
	 * Rows in state 2 flip their mark, and rows in any other state are forced to 0. For example,
	 * states [2,2,1] with marks [1,0,1] become [0,1,0]. An empty list only shows a toast, but the
	 * list is still refreshed.
	 */
	private void invertSelection() {
		if (contacts.size() > 0) {
			for (int j = 0; j < contacts.size(); j++) {
				if((((RelationUserInfoResponse)contacts.get(j)).user.getOnlineState() == 2) 
						&&checkedStates[j]!=1)
					checkedStates[j] = 1;
				else{
					checkedStates[j] = 0;
				}
			}
		} else {
			AppState.showToast("请先添加联系人！");
		}
		onRefresh();
	}

	/**
	 * Zeroes only rows 0 to contacts.size()-1; slots beyond that keep their values.
	 */
	private void clearSelection() {
		if (contacts.size() > 0) {
			for (int j = 0; j < contacts.size(); j++) {
					checkedStates[j] = 0;
			}
		} else {
			AppState.showToast("您的联系人列表是空的！");
		}
		onRefresh();
	}

	/**
	 * Marks every row except those in state 1, so rows in states other than 1 or 2 get marked too,
	 * though confirm collects only state 2.
	 */
	private void selectAll() {
		if (contacts.size() > 0) {
			for (int i = 0; i < contacts.size(); i++) {
				if( ((RelationUserInfoResponse)contacts.get(i)).user.getOnlineState() == 1)
					checkedStates[i] = 0;
				else
					checkedStates[i] = 1;
			}
		} else {
			AppState.showToast("请先添加联系人！");
		}
		onRefresh();
	}
	
	@Override
	public final void onConnected() {
		app.manager.openActivity(this, "multiuser_session_activity");
	}

	@Override
	public final void onMessage(android.os.Message msg) {
		// Reposts the message to the handler bound to the main looper, so it is handled on the UI
		// thread.
		messageHandler.sendMessage(msg);
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		// Reloading has to come before the count and the notify so the adapter sees the new size.
		loadContacts();

		contactCount = contacts.size();

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Room for 1000 rows at first; loadContacts grows it when more contacts match.
		this.checkedStates = new int[1000];
		for(int i = 0; i < 1000; i++)
		{
			this.checkedStates[i] = 0;
		}

		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the lock is held
		// until onDestroy.
		wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, 
				getClass().getName());

		wakeLock.acquire();

		app = (PocApp)getApplicationContext();
		Looper looper = Looper.getMainLooper();
		messageHandler = new LinkManForMulHandler(this, looper);

		setContentView(R.layout.linkman_list);

		// onResume runs after onCreate and overwrites this value with "linkman_list".
		app.manager.currentScreen = "add_newlinkman_form";
		AppState.currentActivity = this;

		searchText = "";

		contacts = new ArrayList();
		// Runs before the adapter exists, which is why onCreate calls loadContacts directly
		// instead of onRefresh.
		loadContacts();

		contactCount = contacts.size();

		adapter = new LinkManForMulAdapter(this, this, app);

		setListAdapter(adapter);

		menuButton = (ImageView)findViewById(R.id.menu_btn);
		backButton = (ImageView)findViewById(R.id.back_btn);

		menuButton.setOnClickListener(new LinkManMenuClickListener(this));
		backButton.setOnClickListener(new LinkManForMulClickListener(this));

		SessionRequests.sendGetUserRelationRequest(app.manager);
		// -1L is passed as the user id for this request.
		SessionRequests.sendUserInfo(app.manager, -1L);
	}

	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = null;
		Dialog dialog = null;
		// Only id 6 is built here, as the add-contact form; ids 10 to 13 and any other id are
		// delegated to DialogFactory.
		switch (id) {
			case 6:
				factory = LayoutInflater.from(this);
				View add_linkman_view =
					factory.inflate(
							R.layout.add_linkman, null);
	
				final EditText et_linkname =
					(EditText)add_linkman_view.findViewById(R.id.linkman_name);
	
				final EditText et_linkreason =
					(EditText)add_linkman_view.findViewById(R.id.linkman_readme);

				// Restricts the contact id field to phone-style numeric input.
				et_linkname.setRawInputType(InputType.TYPE_CLASS_PHONE);

				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.add_liankman)
					.setView(add_linkman_view)
					.setPositiveButton(R.string.alert_dialog_ok,
							new AddLinkManOkListener(this, et_linkname, et_linkreason))
					.setNegativeButton(R.string.alert_dialog_cancel, new DialogCancelListener3(this))
					.create();
				break;
			case 10:
				dialog = DialogFactory.createGroupDialog(app, this, "linkman_list");
				break;
			case 11:
				dialog = DialogFactory.createInviteDialog(app, this);
				break;
			case 12:
				dialog = DialogFactory.createExitConfirmDialog(this, "linkman_list");
				break;
			case 13:
				dialog = DialogFactory
						.createPasswordResetOkDialog(this);
				break;
			default:
				dialog = DialogFactory.createDialog(id, app.manager, this);
				break;
			}

		return dialog;
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// onOptionsItemSelected dispatches on the item title text, not on these ids.
		MessageUtils.addMainMenuItem(menu, 9);
		MessageUtils.addMainMenuItem(menu, 52);
		MessageUtils.addMainMenuItem(menu, 53);
		MessageUtils.addMainMenuItem(menu, 54);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated press acts; held-key repeats are still consumed by
		// returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				onConnected();
			}
			return true;
		} 
		return false;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		RelationUserInfoResponse rui =
			(RelationUserInfoResponse)contacts.get(position);

		// Rows in state 1 cannot be marked, and a tap forces their mark to 0. Other rows toggle
		// the checkbox inside the row view and copy its new state into checkedStates.
		if(rui.user.getOnlineState() != 1)
		{
			Log.i("ss","UserInfo.userInfo.getStatus()="+rui.user.getOnlineState());
			CheckBox cb = (CheckBox) v.findViewById(R.id.multibox);
			cb.toggle();
	
			if (cb.isChecked()) {
				checkedStates[position] = 1;
			}
			else{
				checkedStates[position] = 0;
			}
		}
		else{
			checkedStates[position] = 0;
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatch is by title string, so it must match the titles the menu items are given.
		String cmd = item.getTitle().toString();
		if (cmd.equals("确认")) {
			if(contacts.size() > 0){
				if(LinkManForMul.selectedUsers == null){
					LinkManForMul.selectedUsers = new ArrayList();
				}else{
					LinkManForMul.selectedUsers.clear();
				}
				int i;
				// Only rows that are marked and in state 2 are collected, each as a ListItem named
				// by its decimal user id. For example, marks [1,1,0] with states [2,1,2] yield one
				// item, for row 0.
				for (i = 0; i < contacts.size(); i++) {
					if (checkedStates[i] == 1) {
						RelationUserInfoResponse command = (RelationUserInfoResponse)contacts.get(i);
						String selected = Long.toString(command.userId);
						if (command.user.getOnlineState() == 2) {
							ListItem item1 = new ListItem();
							item1.setName(selected);
							LinkManForMul.selectedUsers.add(item1);
						}
					}
				}
				//记录添加成员个数
				AppState.reportAddedMembers(selectedUsers);
				
				if((i == contacts.size()) && (LinkManForMul.selectedUsers != null)){
					app.manager.openActivity(this, "multiuser_session_activity");
				}
			}
			else{
				AppState.showToast("请先添加联系人！");
			}
			
		} else if (cmd.equals("取消")) {
			// nothing to do
		} else if (cmd.equals("全选")) {
			selectAll();
		} else if (cmd.equals("全取消")) {
			clearSelection();
		} else if (cmd.equals("反选")) {
			invertSelection();
		}
		else{
			return false;
		}

		return true;
	}

	public void onPause() {
		super.onPause();
	}

	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager, this);
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The session menu item removed depends on activeSession.valueC and is decided again each
		// time the menu is shown.
		MessageUtils.removeSessionMenuItem(menu, app.manager.activeSession.valueC);

		return super.onPrepareOptionsMenu(menu);
	}

	public void onResume() {
		super.onResume();

		app.manager.currentScreen = "linkman_list";
		AppState.currentActivity = this;
	}

	public void onStart() {
		super.onStart();

		// The reconnect counter is reset when the screen starts and set to 1 when it stops.
		app.manager.resetReconnectCount();
	}

	public void onStop() {
		super.onStop();

		app.manager.reconnectCount = 1;
	}
}
