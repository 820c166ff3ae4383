/*
 * The main contact list screen with live search. filterContacts rebuilds filteredContacts from
 * app.manager.historyList, putting contacts in online state 2 first and the rest after, each group
 * in history order and filtered by searchText against the id or display name. Tapping a row finds
 * the same userId in historyList and opens "linkman_menu" with that index as an extra. The options
 * menu is rebuilt from the active session's state each time it opens, and items are dispatched by
 * title text. A wake lock is held from onCreate to onDestroy, and messages are forwarded to a
 * handler on the main looper.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.RelationUserInfoResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LinkmanListActivity extends ListActivity implements
		MessageCallback {
	/**
	 * Labels for the spinner in search dialog 33.
	 */
	private static final String[] searchTypes = { "通过ID", "通过名称" };

	String searchText;
	private BaseAdapter adapter;
	PocApp app;
	ArrayList filteredContacts;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private LinkmanListHandler messageHandler;
	int contactCount = 0;
	private ImageView searchClearButton = null;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	EditText searchInput;
	public int sortMode;

	/**
	 * Returns -1 for a blank id and -2 when the message is over 40 characters (counted in chars,
	 * not GBK bytes); otherwise it sends the request and returns 1. A null message is sent as
	 * empty. If GBK encoding throws, b stays null and the length check is skipped. For example, a
	 * 41-char message returns -2 and sends nothing.
	 */
	final int addLinkman(String userId, String adminMsg) {
		if ((userId == null) || (userId.trim().length() <= 0)) {
			return -1;
		}

		if (adminMsg == null)
		{
			adminMsg = "";
		}

		byte[] b = null;
		try {
			b = adminMsg.getBytes("GBK");
		} catch (Exception e1) {
		}

		if ((b != null) && (adminMsg.length() > 40)) {
			return -2;
		} else {
			 SessionRequests.sendAddContact(
						app.manager, Long.parseLong(userId), adminMsg);
		}

		return 1;
	};

	// sets the dialog's hidden mShowing flag by reflection
	static void setDialogClosable(DialogInterface dialog, boolean showing) {
		try {
			Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			showingField.setAccessible(true);
			showingField.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Items 24 and 26 are always added. Item 48 is added only in a flagB 6 session whose
	 * startValue equals the current user's id, and item 40 is added for any other flagB. Item 28
	 * is added when valueC is non-zero and ChatManager.members exists, and five fixed items
	 * follow.
	 */
	private void buildMenu(Menu menu) {
		MessageUtils.addMainMenuItem(menu, 24);
		MessageUtils.addMainMenuItem(menu, 26);
		
		//if the current session is a multi-user session
		if (app.manager.activeSession.flagB == 6) 
		{
			//if I created the group
			if (app.manager.activeSession.startValue == app.manager.userSession.contact.userId) 
			{
				MessageUtils.addMainMenuItem(menu, 48);
			}
		}
		else
		{
			MessageUtils.addMainMenuItem(menu, 40);
		}
		
		//if the session group is inited, add a menu to show group's member's info
		if(app.manager.activeSession.valueC != 0 && ChatManager.members != null)
		{
			MessageUtils.addMainMenuItem(menu, 28);
		}
		
		MessageUtils.addMainMenuItem(menu, 4);
		MessageUtils.addMainMenuItem(menu, 57);
		MessageUtils.addMainMenuItem(menu, 59);
		MessageUtils.addMainMenuItem(menu, 7);
		MessageUtils.addMainMenuItem(menu, 12);
	}

	/**
	 * Makes two passes over historyList. For example, entries A, B, C in states [1,2,2] come out
	 * as [B,C,A]. A match is a substring of the decimal id or of the display name, and the else-if
	 * adds an entry at most once per pass.
	 */
	private void filterContacts() {
		filteredContacts.clear();

		for (int i = 0; i < app.manager.historyList.size(); i++) {
			RelationUserInfoResponse command = (RelationUserInfoResponse)app.manager.historyList.get(i);

			if (command.user.getOnlineState() == 2) {
				if ((searchText == null) || (searchText.length() <= 0)) {
					filteredContacts.add(command);
				} else {
					if (("" + command.userId).indexOf(searchText) >= 0) {
						filteredContacts.add(command);
					} else if (command.user.getDisplayName().indexOf(searchText) >= 0) {
						filteredContacts.add(command);
	}
				}
			}
		}
		
		//add other friend
		for (int i = 0; i < app.manager.historyList.size(); i++) {
			RelationUserInfoResponse command = (RelationUserInfoResponse)app.manager.historyList.get(i);
			
			if (command.user.getOnlineState() != 2) {
				if ((searchText == null) || (searchText.length() <= 0)) {
					filteredContacts.add(command);
				} else {
					if (("" + command.userId).indexOf(searchText) >= 0) {
						filteredContacts.add(command);
					} else if (command.user.getDisplayName().indexOf(searchText) >= 0) {
						filteredContacts.add(command);
				}
				}
			}
		}
	}

	@Override
	public final void onConnected() {
		// Data is saved before the logout request and restart, and then this screen closes.
		AppState.pttData.saveAll();
		
	app.manager.sendLogoutRequest();
	
	app.restartApp(this);
	
	this.finish();
}

	@Override
	public final void onMessage(android.os.Message msg) {
		messageHandler.sendMessage(msg);
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		// Filtering must come before the count and the notify so the adapter reads the new list
		// size.
		filterContacts();

		contactCount = filteredContacts.size();

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, getClass().getName());

		wakeLock.acquire();

		app = (PocApp) getApplicationContext();
		Looper looper = Looper.getMainLooper();
		messageHandler = new LinkmanListHandler(this, looper);

		setContentView(R.layout.linkman_list_search);

		searchInput = (EditText) findViewById(R.id.searchuser);
		searchClearButton = (ImageView) findViewById(R.id.seareditdel);

		app.manager.currentScreen = "linkman_list";
		AppState.currentActivity = this;

		searchText = "";

		filteredContacts = new ArrayList();
		// Runs before the adapter is created, so it is called directly rather than through
		// onRefresh.
		filterContacts();

		contactCount = filteredContacts.size();

		adapter = new LinkmanListAdapter(this, this, app);

		setListAdapter(adapter);

		// Typing and the clear button are handled by separate listener objects that are given this
		// activity.
		searchInput.addTextChangedListener(new LinkmanSearchWatcher(this));
		searchClearButton
				.setOnClickListener(new LinkmanSearchClearListener(this));

		menuButton = (ImageView) findViewById(R.id.menu_btn);
		backButton = (ImageView) findViewById(R.id.back_btn);

		menuButton.setOnClickListener(new LinkmanListMenuClickListener(this));
		backButton.setOnClickListener(new LinkmanListDialogClickListener(this));

		SessionRequests.sendGetUserRelationRequest(app.manager);
		SessionRequests.sendUserInfo(app.manager, -1L);
		
	}

	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = null;

		Dialog dialog = null;

		switch (id) {
		case 6:
			factory = LayoutInflater.from(this);
			View add_linkman_view = factory.inflate(R.layout.add_linkman, null);

			final EditText et_linkname = (EditText) add_linkman_view
					.findViewById(R.id.linkman_name);

			final EditText et_linkreason = (EditText) add_linkman_view
					.findViewById(R.id.linkman_readme);

			et_linkname.setRawInputType(InputType.TYPE_CLASS_PHONE);

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.add_liankman)
					.setView(add_linkman_view)
					.setPositiveButton(R.string.alert_dialog_ok,
							new AddLinkmanClickListener(this, et_linkname,
									et_linkreason))
					.setNegativeButton(R.string.alert_dialog_cancel,
							new LinkmanListCancelListener(this)).create();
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
		// Builds the search dialog: a spinner over searchTypes and a text field, both passed to
		// the listeners that handle selection and the search button.
		case 33:
			final View searchfriendView = LayoutInflater.from(
					LinkmanListActivity.this).inflate(R.layout.searchfriend,
					null);

			Spinner searchSpinner = (Spinner) searchfriendView
					.findViewById(R.id.searchSpinner);

			final EditText searchfriendEdit = (EditText) searchfriendView
					.findViewById(R.id.searchContent);

			// This local adapter shadows the field of the same name, so the list adapter field is
			// left untouched.
			ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, searchTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			searchSpinner.setAdapter(adapter);

			searchSpinner
					.setOnItemSelectedListener(new LinkmanSpinnerListener(this,
							searchfriendEdit));

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle("搜索好友")
					.setView(searchfriendView)
					.setPositiveButton("搜索",
							new LinkmanNameInputListener(this,
									searchfriendEdit))
					.setNegativeButton(R.string.alert_dialog_cancel,
							new LinkmanListConfirmListener(this)).create();
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;
		}

		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		buildMenu(menu);
	
		return true;
			}

	@Override
	public void onDestroy() {
		super.onDestroy();

		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				// Shows dialog 12, which onCreateDialog builds through
				// DialogFactory.createExitConfirmDialog.
				showDialog(12);
			}
			return true;
		}
		return false;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		RelationUserInfoResponse rui = (RelationUserInfoResponse)filteredContacts.get(position);

		int i;
		// A filtered position is not a historyList index, so the index is found by a linear userId
		// search. For example, filtered row 0 may be history index 2, which is passed as the extra
		// "2". If no match is found, nothing opens.
		for (i = 0; i < app.manager.historyList.size(); i++) {
			if (((RelationUserInfoResponse)app.manager.historyList.get(i)).userId == rui.userId) {
				break;
			}
		}

		if (i < app.manager.historyList.size()) {
			app.manager.openActivityWithExtra(this,
					"linkman_menu", "MAN_LIST_ITEM", "" + i);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		String cmd = item.getTitle().toString();
		if (cmd.equals("增加联系人")) {
			this.showDialog(6);
		} else if (cmd.equals("查看联系人")) {
			app.manager.openActivity(this, "contact_group_list");
		} else if (cmd.equals("设置")) {
			app.manager.openActivityWithExtra(this,
					"setting", "SETTING_ITEM",
					"linkman_list");
		} else if (cmd.equals("查看当前会话")) {
			// 查看当前会话
			if (app.manager.activeSession.valueC != 0 && ChatManager.members != null)
				app.manager.openSessionActivity(this, "linkman_list");
			else
				AppState.showToast("会话已结束");
			
		} else if (cmd.equals("组建多人会话")) {
			// The title branch below opens the same chat call with -1L.
			AppState.pttData.openChat(AppState.currentActivity,  "组建多人会话", -1L);
		} else if (cmd.equals("增加会话成员")) {
			AppState.pttData.openChat(AppState.currentActivity,  "组建多人会话", -1L);
		} else if (cmd.equals("登出")) {
			app.manager.resetToLogin();
		} else if (cmd.equals("退出")) {
			showDialog(12);
		} else if (cmd.equals("推荐好友")) {
			AppState.sendInviteSms();
		} else if (cmd.equals("搜索好友")) {
			showDialog(33);
		}
		else {
			return false;
		}

		return true;
	}

	public void onPause() {
		super.onPause();

		InputMethodManager commentManage;
		commentManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard for the search field is hidden on pause and again in onStart.
		commentManage.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); // 强制隐藏键盘
	}

	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager, this);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		//重新构造菜单
		menu.clear();
		buildMenu(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}

	public void onResume() {
		super.onResume();
		app.manager.currentScreen = "linkman_list";
		AppState.currentActivity = this;
	}

	public void onStart() {
		super.onStart();

		// The reconnect counter is reset here and set to 1 in onStop.
		app.manager.resetReconnectCount();

		InputMethodManager commentManage;
		commentManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		commentManage.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); // 强制隐藏键盘
	}

	public void onStop() {
		super.onStop();

		app.manager.reconnectCount = 1;
	}
}
