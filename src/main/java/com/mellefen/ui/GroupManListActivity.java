/*
 * Shows the members of one chat group, picked by the "GRP_LIST_ITEM" intent extra, and offers
 * group actions from the options menu. onCreate looks up the group in app.manager.groupList and
 * fills memberList through filterMembers, which puts online members and the user first and applies
 * the search keyword. It then sets a title with online and total counts and binds
 * GroupMemberAdapter. Server traffic goes out through SessionRequests or queued packets, and
 * incoming messages are passed to GroupManMessageHandler on the main looper, whose work ends in
 * onRefresh. A partial wake lock is held from onCreate to onDestroy, and progress dialog 0 is
 * paired with a 20-second DelayedCallThread that dismissDialogs clears on stop.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvozo.protocol.DeleteGroupRequest;
import com.velvozo.protocol.ExitGroupRequest;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.NewSessionInfo;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.ChatManager;
import com.downloader.net.SessionRequests;
import com.velvozo.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class GroupManListActivity extends ListActivity implements MessageCallback {

	/**
	 * Application object set in onCreate; every call into the session manager goes through
	 * app.manager.
	 */
	PocApp app;

	/**
	 * Holds only progress dialog 0, stored by onCreateDialog and onPrepareDialog and cancelled by
	 * dismissDialogs.
	 */
	private Dialog dialog;

	/**
	 * Pending 20000 ms call tied to dialog 0; any earlier one is cancelled before a new one is
	 * made, so at most one is pending.
	 */
	private DelayedCallThread timeoutTask;

	private GroupManMessageHandler handler;

	/**
	 * Stays null when the extra is empty or matches no groupId in app.manager.groupList.
	 */
	GroupInfo group;

	/**
	 * Filtered, ordered copy of group.members, cleared and refilled in place by filterMembers;
	 * onListItemClick indexes it by list position.
	 */
	List memberList;

	/**
	 * Raw extra string; it is parsed for the lookup and also passed unchanged to recordSendItem.
	 */
	private String groupIdExtra;

	private PowerManager powerManager = null;

	/**
	 * Partial wake lock acquired in onCreate and released in onDestroy, keeping the CPU running
	 * while this screen exists.
	 */
	private PowerManager.WakeLock wakeLock = null;

	private BaseAdapter adapter;

	private ImageView menuBtn = null;

	private ImageView backBtn = null;
	//删除输入框的图片按钮
	private ImageView clearBtn = null;

	/**
	 * Cached memberList.size(), refreshed in onCreate and onRefresh; list clicks at or past it are
	 * ignored.
	 */
	int itemCount = 0;
	
	/**
	 * Substring filter for filterMembers; null or empty means every member is shown. onCreate sets
	 * it to "" after the first load.
	 */
	public String searchKeyword;

	EditText searchEdit;

    int state;

	/**
	 * Adds items by numeric id through MessageUtils.addMainMenuItem, while onOptionsItemSelected
	 * matches them by their title text.
	 */
	private void populateMenu(Menu menu) {

		MessageUtils.addMainMenuItem(menu, 30);

		MessageUtils.addMainMenuItem(menu, 31);

		// Item 48 appears only when the active session's flagB is 6 and its startValue equals the
		// user's own id; any other flagB gets item 40.
		if (app.manager.activeSession.flagB == 6) {
			if (app.manager.activeSession.startValue == app.manager.userSession.contact.userId)
				MessageUtils.addMainMenuItem(menu, 48);

		} else {
			MessageUtils.addMainMenuItem(menu, 40);
		}

		// Group type 0 gets none of these items; otherwise groupBuilder 1 gets items 23 and 16,
		// and any other value gets 17.
		if (group.groupType != 0) {

			if (group.groupBuilder == 1) {
				MessageUtils.addMainMenuItem(menu, 23);
				MessageUtils.addMainMenuItem(menu, 16);
			} else {
				MessageUtils.addMainMenuItem(menu, 17);
			}
		}
		// Uses the same condition that "查看当前会话" checks before opening the session screen.
		if (app.manager.activeSession.valueC != 0 && ChatManager.members != null)
			MessageUtils.addMainMenuItem(menu, 28);

		MessageUtils.addMainMenuItem(menu, 58);
		MessageUtils.addMainMenuItem(menu, 35);
		MessageUtils.addMainMenuItem(menu, 36);
		
		
		MessageUtils.addMainMenuItem(menu, 8);
		MessageUtils.addMainMenuItem(menu, 11);
	}

	// 给离线组员发送唤醒短信
	static void sendWakeupSms(GroupManListActivity activity, long groupId) {
		// Sends the server wakeup request first, then texts each member whose online state is 1,
		// the same set createWakeupDialog counts. The text is the wakeup header plus two resource
		// strings around the trimmed group name. The number is the createTime of the matching tel
		// entry, or the member's userId when findTelEntry returns null.
		SessionRequests.sendWakeupRequest(activity.app.manager, groupId, (byte) 2, (byte) 2);

		StringBuilder builder = new StringBuilder();
		builder.append(activity.app.manager.buildWakeupHeader());
		builder.append(activity.app.getResources().getString(R.string.sendsms_group_wakeup1));
		builder.append(activity.group.groupName.trim());
		builder.append(activity.app.getResources().getString(R.string.sendsms_group_wakeup2));
		String content = builder.toString();

		for (int i = 0; i < activity.group.members.size(); i++) {
			GroupUserInfoReply userInfo = (GroupUserInfoReply) activity.group.members.get(i);
			if (userInfo.user.getOnlineState() == 1) {
				NewSessionInfo contact = AppState.findTelEntry(userInfo.userId);
				if (contact != null) {
					AppState.sendSms(String.valueOf(contact.createTime), content);
				} else {
					AppState.sendSms(String.valueOf(userInfo.userId), content);
				}
			}
		}
	}

	/**
	 * Builds a DeleteGroupRequest from the user's own id and groupId and labels the packet with
	 * the header's sigType. It is queued only on a live connection; otherwise nothing is sent and
	 * nothing is reported.
	 */
	static void deleteGroup(GroupManListActivity activity, long groupId) {
		AppState manager = activity.app.manager;
		NamedBytes packet = new NamedBytes();
		DeleteGroupRequest request = new DeleteGroupRequest();
		try {
			if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
				packet.label = String.valueOf(request.header.sigType);
				packet.data = request.buildRequest(manager.userSession.contact.userId, groupId);
				manager.serverConnection.enqueue(packet);
			}
		} catch (ProtocolException e) {
			// A ProtocolException from buildRequest is only logged, so the caller gets no sign of
			// failure.
			Logger.log(1, "ERROR", "doDeleteGroupReq exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as deleteGroup but with an ExitGroupRequest, which removes the user from the group
	 * rather than deleting it.
	 */
	static void exitGroup(GroupManListActivity activity, long groupId) {
		AppState manager = activity.app.manager;
		NamedBytes packet = new NamedBytes();
		ExitGroupRequest request = new ExitGroupRequest();
		try {
			if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
				packet.label = String.valueOf(request.header.sigType);
				packet.data = request.buildRequest(manager.userSession.contact.userId, groupId);
				manager.serverConnection.enqueue(packet);
			}
		} catch (ProtocolException e) {
			Logger.log(1, "ERROR", "doExitGroup exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	void closeActivity() {
		// If restartApp throws, the exception is swallowed and finish is skipped.
		try {
			app.restartApp(this);
			finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Counts members in online state 1 and builds resource text of the form Group1 + count +
	 * Group2 + notsms. onPrepareDialog rebuilds this message for id 22 with wakeup_Info before
	 * each display.
	 */
	private Dialog createWakeupDialog() {

		StringBuilder builder = new StringBuilder();
		int count = 0;
		for (int i = 0; i < group.members.size(); i++) {
			if (((GroupUserInfoReply) group.members.get(i)).user.getOnlineState() == 1)
				count = count + 1;
		}
		String wakeinfo_str = app.getResources().getString(R.string.wakeup_Info_Group1);
		builder.append(wakeinfo_str);
		builder.append(count);
		wakeinfo_str = app.getResources().getString(R.string.wakeup_Info_Group2);
		builder.append(wakeinfo_str);
		wakeinfo_str = app.getResources().getString(R.string.wakeup_Info_notsms);
		builder.append(wakeinfo_str);
	

		return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt)
				.setMessage(builder.toString()).setPositiveButton(R.string.wakeup_telnotsms, new GroupManWakeListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new GroupManCancelListener(this)).create();

	}
	
	void loadGroup() {
		// getExtras() must return a bundle; a non-numeric value makes Long.parseLong throw, which
		// the onCreate catch turns into closeActivity.
		groupIdExtra = getIntent().getExtras().getString("GRP_LIST_ITEM");

		group = null;

		if (groupIdExtra != null && groupIdExtra.trim().length() > 0) {
			long id = Long.parseLong(groupIdExtra);
			// Linear search; the first matching groupId wins and later duplicates are ignored.
			for (int i = 0; i < app.manager.groupList.size(); i++) {
				GroupInfo tmp = (GroupInfo) app.manager.groupList.get(i);
				if (tmp.groupId == id) {
					group = tmp;
					break;
				}
			}
		}
		
		// memberList must already exist, because filterMembers clears it unconditionally.
		filterMembers();
	}

	/**
	 * Counts state 2 as online across all members, ignoring the search filter. For a group "Team"
	 * with 5 members, 2 of them in state 2, the result is "Team （2个在线/5个成员）".
	 */
	private String buildTitle() {
		int count = 0;
		for (int i = 0; i < group.members.size(); i++) {
			if (((GroupUserInfoReply) group.members.get(i)).user.getOnlineState() == 2)
				count = count + 1;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(group.groupName.trim());
		builder.append(" （");
		builder.append(count);
		builder.append("个在线/");
		builder.append(group.members.size());
		builder.append("个成员）");

		return builder.toString();
	}

	final void requestOnlineMembers() {
		// Shows progress dialog 0 first, which starts the 20-second timeout, then sends the type 2
		// session call for the group.
		showDialog(0);
		SessionRequests.sendSessionCallByType(app.manager, group.groupId, (byte) 2, (byte) 2);
	}

	private void refreshGroup() {
		// Only requests member info for the group; the list is not rebuilt here.
		SessionRequests.sendGetUserInfo(app.manager, group.groupId);
	}

	private void dismissDialogs() {
		// Clears the timeout and the progress dialog and nulls both, so the next showDialog(0)
		// starts fresh; called from onStop and cancelPending.
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}

		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}

	}

	private void filterMembers() {
		// Two passes over group.members. The first takes members in state 2 plus the user's own
		// entry in any state, and the second takes everyone else. The two sets are disjoint, so
		// nothing is added twice, and each part keeps the order of group.members. A member matches
		// if the keyword is a case-sensitive substring of its decimal userId or display name; for
		// example, "12" matches userId 3120. A null group leaves the list empty.
		memberList.clear();
		if (group != null) {

				//排序：在线成员和本人在前，其余在后
				for (int i = 0; i < group.members.size(); i++) {
					GroupUserInfoReply userInfo = (GroupUserInfoReply) group.members.get(i);
					if (userInfo.user.getOnlineState() == 2) {
						if(searchKeyword!=null&& searchKeyword.length()>0){	
							if((""+userInfo.userId).indexOf(searchKeyword)>=0||userInfo.user.getDisplayName().indexOf(searchKeyword)>=0){
								memberList.add(userInfo);
							}
						}else{
							memberList.add(userInfo);
						}
							
					
					}else if(userInfo.userId == app.manager.userSession.contact.userId){	
						if(searchKeyword!=null&& searchKeyword.length()>0){	
							if((""+userInfo.userId).indexOf(searchKeyword)>=0||userInfo.user.getDisplayName().indexOf(searchKeyword)>=0){
								memberList.add(userInfo);
							}
						}else{
							memberList.add(userInfo);
						}
					}
	
				}
				for (int i = 0; i < group.members.size(); i++) {
					GroupUserInfoReply userInfo = (GroupUserInfoReply) group.members.get(i);
					if (userInfo.user.getOnlineState() != 2&&userInfo.userId != app.manager.userSession.contact.userId) {
						if(searchKeyword!=null&& searchKeyword.length()>0){	
							if((""+userInfo.userId).indexOf(searchKeyword)>=0||userInfo.user.getDisplayName().indexOf(searchKeyword)>=0){
								memberList.add(userInfo);
							}
						}else{
							memberList.add(userInfo);
						}
					}
				}

			
		}
	}

	@Override
	public final void onConnected() {
		// Goes to the "talk" screen on tab 0 before finishing; the back key and the "返回" item also
		// route here.
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(0));
        finish();
		

	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onMessage(Message message) {

		// Re-posts to the handler bound to the main looper, so handling runs on the UI thread
		// whichever thread calls this.
		handler.sendMessage(message);
	}

	@Override
	public final void onRefresh() {
		// Rebuilds the filtered list, then the item count and title, and only then notifies the
		// adapter, so it never sees a stale count.
		filterMembers();

		if (memberList != null) {
			itemCount = memberList.size();
		} else {
			itemCount = 0;
		}

		setTitle(buildTitle());

		adapter.notifyDataSetChanged();
	}
	public final void cancelPending() {

		dismissDialogs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK is treated as a picked image from pickImage; its path is
		// sent to the group as message type 2.
		if (resultCode == Activity.RESULT_OK) {
			String imagePath = app.getPathFromIntent(data);
			
			
			SessionRequests.sendMessage(app.manager, imagePath, group.groupId, 2);
			
			AppState.showToast("图片已在传输");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			// The wake lock is acquired before anything that can throw, so onDestroy can always
			// release it.
			state = 1;
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, this.getClass().getName());
			wakeLock.acquire();

			app = (PocApp) getApplicationContext();
			// Created before loadGroup because filterMembers fills this list.
			memberList = new ArrayList();

			loadGroup();

			Looper looper = Looper.getMainLooper();
			// Handler is created after loadGroup, so messages routed to it through onMessage are
			// handled only after the first member list exists.
			handler = new GroupManMessageHandler(this, looper);
		
			setContentView(R.layout.linkman_list_search);
			
			searchEdit = (EditText) findViewById(R.id.searchuser);
			clearBtn = (ImageView) findViewById(R.id.seareditdel);
			
			app.manager.currentScreen = "grpman_list";
			AppState.currentActivity = this;

			if (memberList != null) {
				itemCount = memberList.size();
			} else {
				itemCount = 0;
			}

			setTitle(buildTitle());

		
		
			adapter = new GroupMemberAdapter(this, this, app);

			setListAdapter(adapter);

			menuBtn = (ImageView) findViewById(R.id.menu_btn);
			backBtn = (ImageView) findViewById(R.id.back_btn);

			menuBtn.setOnClickListener(new GroupManClickListener(this));
			backBtn.setOnClickListener(new GroupManListClickListener(this));
			// Set only after loadGroup has already run, so the first list is unfiltered in any
			// case.
			searchKeyword="";
			
			searchEdit.addTextChangedListener(new GroupManSearchWatcher(this));
			clearBtn.setOnClickListener(new GroupManSearchClearClickListener(this));
			
			
			// An empty list after the first load asks the server for the group's members.
			if (itemCount == 0) {
				refreshGroup();
			}

			// A missing display name means no logged-in user, so the screen restarts the app; the
			// same guard runs in onStart and onResume.
			if (app.manager.userSession.contact.getDisplayName() == null) {
				closeActivity();
			}
		} catch (Exception e) {
			closeActivity();
		}

	}

	/**
	 * Called when a dialog is created by the Activity
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 0:
			String message = getResources().getString(R.string.create_session);
			// Android calls onPrepareDialog right after creation, so the timeout made here is
			// replaced there on first display.
			dialog = this.dialog = DialogFactory.createProgressDialog(this, message);

			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}

			timeoutTask = new DelayedCallThread(app.manager, this, 20000L, 1);

			break;

		case 10:

			dialog = DialogFactory.createGroupDialog(app, this, "group_list");
			break;

		case 11:

			dialog = DialogFactory.createInviteDialog(app, this);
			break;

		// Confirmation for deleting the group, with the trimmed group name in the message.
		case 2:
			StringBuilder builder = new StringBuilder();
			builder.append("您确实要删除“");
			builder.append(group.groupName.trim());
			builder.append("”吗？");

			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt)
					.setMessage(builder.toString()).setPositiveButton(R.string.alert_dialog_ok,
							new GroupMemberRemoveConfirmListener(this)).setNegativeButton(R.string.alert_dialog_cancel,
							new GroupManCloseListener(this)).create();

			break;

		// Confirmation for leaving the group; OK goes to GroupMemberKickConfirmListener.
		case 3:
			StringBuilder b = new StringBuilder();
			b.append("您确实要移出“");
			b.append(group.groupName.trim());
			b.append("”吗？");

			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt)
					.setMessage(b.toString()).setPositiveButton(R.string.alert_dialog_ok,
							new GroupMemberKickConfirmListener(this)).setNegativeButton(R.string.alert_dialog_cancel,
							new CancelDialogListener(this)).create();

			break;

		case 13:

			dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			break;
	
		case 22:

			dialog = createWakeupDialog();

			break;

		// Asked before a new group call while another session is active (valueC nonzero).
		case 14:

			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt)
			.setMessage("您是否要结束当前会话？").setPositiveButton(R.string.alert_dialog_ok,
					new GroupManExitListener(this)).setNegativeButton(R.string.alert_dialog_cancel,
					new GroupManDismissListener(this)).create();
			break;
		default:
			// Ids not handled here fall to DialogFactory, which must know them.
			dialog = DialogFactory.createDialog(id, app.manager, this);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// The menu is cleared and rebuilt in onPrepareOptionsMenu each time, so the conditional
		// items follow the current session and group state.
		populateMenu(menu);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on; key repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onConnected();
		}

		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Rows at or past itemCount are ignored, and a click on the user's own row does nothing.
		// Other rows open "grpman_menu" with "groupId;userId".
		if (position < itemCount) {
			
			if(((GroupUserInfoReply) memberList.get(position)).userId==app.manager.userSession.contact.userId){
				
			}else{
				app.manager.openActivityWithExtra(this,"grpman_menu","MAN_LIST_ITEM",String.valueOf(group.groupId)+";"+String.valueOf(((GroupUserInfoReply) memberList.get(position)).userId));		
				
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by their displayed Chinese titles, so these strings must equal the
		// titles MessageUtils gives the items.
		String title = item.getTitle().toString();

		if (title.equals("组呼在线成员")) {

			// With a session active, the user first confirms ending it through dialog 14;
			// otherwise the group call starts at once.
			if (app.manager.activeSession.valueC != 0) {
			
				showDialog(14);
			} else {
				requestOnlineMembers();
			}
		} else if (title.equals("唤醒离线组员")) {

			showDialog(22);

		} else if (title.equals("删除群组")) {
			
			showDialog(2);
		} else if (title.equals("添加组员")) {
			// Adding members needs a non-empty historyList to pick from; otherwise only a toast is
			// shown.
			if (app.manager.historyList != null && app.manager.historyList.size() > 0) {
				app.manager.openActivityWithExtra(this, "add_grpman","GRP_LIST_ITEM",String.valueOf(group.groupId));
			} else {
				AppState.showToast("联系人没有数据，添加组员失败");
			}
	
		} else if (title.equals("退出群组")) {

			showDialog(3);

		} else if (title.equals("刷新")) {
			refreshGroup();
		} else if (title.equals("查看当前会话")) {
			if (app.manager.activeSession.valueC != 0 && ChatManager.members != null) {

				app.manager.openSessionActivity(this, "group_list");
			} else {
				AppState.showToast("会话已结束");
			}
		} else if (title.equals("发送图片")) { 
			// The chosen image comes back through onActivityResult.
			PocApp.pickImage(AppState.currentActivity);
		} else if (title.equals("发送文件")) { 
			app.recordSendItem(0, groupIdExtra, 1, group.groupId);
		} else if (title.equals("组建多人会话") || title.equals("加入多人会话")) { 
			GroupTalkActivity.mode = 2;
			AppState.pttData.openChat(AppState.currentActivity, "组建多人会话", -1L);

		} else if (title.equals("查看记录")) { 
			
			// The extra has the form "groupId;2;talklog_list".
			app.manager.openActivityWithExtra(this, "talk_session","TALK_SESSION_ITEM",String.valueOf(group.groupId)+";"+String.valueOf(2)+";"+"talklog_list");	
		} else if (title.equals("返回")) {
			onConnected();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager inputMethodManager =
			(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard opened for the search box so it does not stay up over the next
		// screen.
		inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	/**
	 * Called when a dialog is displayed to the user
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:

			// Re-stores the reused progress dialog and restarts its 20-second timeout each time
			// dialog 0 is shown.
			this.dialog = dialog;

			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}

			timeoutTask = new DelayedCallThread(app.manager, this, 20000L, 1);

			break;


		case 22:

			StringBuilder builder = new StringBuilder();
			int count = 0;
			// Recounts members in state 1 so the wakeup message reflects the current roster each
			// time it is shown.
			for (int i = 0; i < group.members.size(); i++) {
				if (((GroupUserInfoReply) group.members.get(i)).user.getOnlineState() == 1)
					count = count + 1;
			}
			String wakeinfo_str = app.getResources().getString(R.string.wakeup_Info_Group1);
			builder.append(wakeinfo_str);
			builder.append(count);
			wakeinfo_str = app.getResources().getString(R.string.wakeup_Info_Group2);
			builder.append(wakeinfo_str);
			wakeinfo_str = app.getResources().getString(R.string.wakeup_Info);
			builder.append(wakeinfo_str);
		

			((AlertDialog) dialog).setMessage(builder.toString());

			break;
		default:
			DialogFactory.updateDialog(id, dialog, app.manager, this);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Clearing first stops items from piling up, because populateMenu only adds.
		menu.clear();

		populateMenu(menu);

		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			if (app.manager.userSession.contact.getDisplayName() == null) {
				closeActivity();
			}
		} catch (Exception e) {
			closeActivity();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Resets the manager's reconnect counter whenever this screen becomes visible.
			app.manager.resetReconnectCount();
			if (app.manager.userSession.contact.getDisplayName() == null) {
				closeActivity();
			}
		} catch (Exception e) {
			closeActivity();
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		// Drops the progress dialog and its timeout when the screen leaves view, then sets the
		// reconnect count to 1.
		dismissDialogs();
		app.manager.reconnectCount = 1;
	}
}
