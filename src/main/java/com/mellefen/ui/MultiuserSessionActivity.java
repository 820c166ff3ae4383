/*
 * Shows the members of a multi-user session and lets the user invite more of them. loadMembers
 * merges the ids chosen in three picker screens into the static pendingMembers list. It then
 * rebuilds memberList from the current session's members plus those pending ids, and the list
 * adapter renders memberList. Only pending rows can be removed by tapping them, and inviteMembers
 * sends the online pending ids to the server. A partial wake lock is held from onCreate until
 * onDestroy. Back and onConnected both leave for a screen chosen by the intent's
 * "MUL_SESSION_ITEM" extra.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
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

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.ContactNode;
import com.velvozo.protocol.IdCount;
import com.velvozo.protocol.ListItem;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.SessionUserInfo;

import java.util.ArrayList;
import java.util.List;

public class MultiuserSessionActivity extends ListActivity implements
		MessageCallback {

	PocApp app; // 全局变量

	/**
	 * 多人会话组件的handler
	 */
	private MultiuserSessionHandler guiHandler;

	/**
	 * 构造多人会话listView的适配器
	 */
	private BaseAdapter listAdapter;

	/**
	 * 进入本界面时传入的来源标识
	 */
	private String sessionFlag;

	private ProgressDialog progressDialog; // 进度对话框

	private DelayedCallThread countdownTask; // 时间定时器

	private PowerManager pm = null; // 电源管理器
	private PowerManager.WakeLock mWakeLock = null; // 电源锁
	private ImageView menuButton = null;
	private ImageView multiuser_session_title_left = null;

	List memberList; // 列表中显示的成员
	/**
	 * Static, so picks made here outlive this activity instance and are merged again on the next
	 * onCreate or onRefresh.
	 */
	public static List pendingMembers; // 待加入会话的成员

	/**
	 * Set when a pending row is tapped and read later by removeSelectedMember, once the confirm
	 * dialog has closed.
	 */
	private long selectedUserId; // 待删除成员的ID
	public boolean emptyHintShown; // 是否显示过提示语句

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// The lock is released in onDestroy, so each acquire here is paired with one release per
		// activity instance.
		this.mWakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, this.getClass()
						.getName());
		this.mWakeLock.acquire();
		app = (PocApp) getApplicationContext();

		app.manager.currentScreen = "multiuser_session_activity";
		AppState.currentActivity = this;
		setContentView(R.layout.group_list);

		this.setTitle("添加多人会话成员");

		Looper guiLooper = Looper.getMainLooper();
		if (memberList == null) {
			memberList = new ArrayList();
		}
		if (pendingMembers == null) {
			pendingMembers = new ArrayList();
		}

		// Must run before the empty check below, because memberList only gets its rows here.
		loadMembers();

		// The hint is shown when nothing is listed. With flagB 6 it is also shown when memberList
		// is no longer than the session's own member list, which means no pending id added a new
		// row.
		if (memberList.size() == 0 && pendingMembers.size() == 0) {
			AppState.showToast("请点击菜单，添加会话成员");
			emptyHintShown = true;
		} else if (ChatManager.members != null
				&& app.manager.activeSession.flagB == 6
				&& memberList.size() == ChatManager.members.size()) { // 成员没有变化
			AppState.showToast("请点击菜单，添加会话成员");
			emptyHintShown = true;
		}

		guiHandler = new MultiuserSessionHandler(this, guiLooper);
		listAdapter = new MultiuserMemberAdapter(this, app.getApplicationContext(), app);
		setListAdapter(listAdapter);
		// Assumes the intent carries extras; the value picks the navigation target in onConnected.
		this.sessionFlag = this.getIntent().getExtras()
				.getString("MUL_SESSION_ITEM");
		menuButton = (ImageView) this
				.findViewById(R.id.menu_btn);
		// 退出
		multiuser_session_title_left = (ImageView) this
				.findViewById(R.id.back_btn);
		menuButton.setOnClickListener(new MultiuserSessionClickListener(this));
		multiuser_session_title_left.setOnClickListener(
				new MultiuserSessionClickListener2(this));
	}

	/**
	 * Appends the id with count 1 only if no pending entry has it already. Repeated picks of the
	 * same id leave a single entry.
	 */
	private static void addPendingMember(long id) {
		int i;
		for (i = 0; i < pendingMembers.size(); i++) {
			if (((IdCount) pendingMembers.get(i)).id == id) {
				break;
			}
		}
		if (i == pendingMembers.size()) {
			IdCount member = new IdCount(id, 1);
			pendingMembers.add(member);
		}
	}

	/**
	 * The first entry for an id wins. If a session member already holds id 7 with flag 0, a later
	 * pending 7 is skipped and stays non-removable.
	 */
	private void addMember(long id, int flag) {
		int i;
		for (i = 0; i < memberList.size(); i++) {
			if (((IdCount) memberList.get(i)).id == id)
				break;
		}
		if (i == memberList.size()) {
			IdCount member = new IdCount(id, flag);
			memberList.add(member);
		}
	}

	/**
	 * Only rows with count 1 (pending ones) whose contact reports online state 2 are sent. For
	 * example, rows (5,0), (7,1), (9,1) with contact 7 in state 2 and 9 in another state give {7}.
	 * Session members and unknown contacts are never re-invited.
	 */
	final void inviteMembers(long sessionID) {
		List temp = new ArrayList();
		if (memberList != null) {
			for (int i = 0; i < memberList.size(); i++) {
				IdCount member = (IdCount) memberList.get(i);
				if (member.count == 1) {
					UserInfo user = AppState.findContact(String
							.valueOf(member.id));
					if (user != null
							&& user.getOnlineState() == 2) {
						temp.add(String.valueOf(member.id));
					}
				}
			}
		}
		long[] members = new long[temp.size()];
		for (int i = 0; i < temp.size(); i++) {
			members[i] = Long.parseLong((String) temp.get(i));
		}
		temp.clear();
		if (members.length == 0) {
			AppState.showToast("没有可以邀请的成员");
		} else {
			// Progress dialog 0 is shown only after a request is actually sent, and it also starts
			// the 20000L DelayedCallThread in onCreateDialog or onPrepareDialog.
			SessionRequests.sendAddContacts(app.manager, members, sessionID);
			showDialog(0);
		}
	}

	/**
	 * Static entry point that always invites into session id 0, the same path used by "新建会话" when
	 * there is no active session.
	 */
	static void access$200(MultiuserSessionActivity activity) {
		activity.inviteMembers(0L);
	}

	private void loadMembers() {
		// Each picker's static selection list is moved into pendingMembers and then cleared, so a later
		// call from onRefresh does not add the same picks twice.
		if (GroupNewActivity.selectedMembers != null) {
			for (int i = 0; i < GroupNewActivity.selectedMembers.size(); i++) {
				addPendingMember(Long.parseLong(((ListItem) GroupNewActivity.selectedMembers
						.get(i)).getName()));
			}
			GroupNewActivity.selectedMembers.clear();
		}
		if (ContactNewSesActivity.selectedMembers != null) {
			for (int i = 0; i < ContactNewSesActivity.selectedMembers.size(); i++) {
				addPendingMember(Long
						.parseLong(((ContactNode) ContactNewSesActivity.selectedMembers
								.get(i)).getName()));
			}
			ContactNewSesActivity.selectedMembers.clear();
		}
		if (LinkManForMul.selectedUsers != null) {
			for (int i = 0; i < LinkManForMul.selectedUsers.size(); i++) {
				addPendingMember(Long.parseLong(((ListItem) LinkManForMul.selectedUsers
						.get(i)).getName()));
			}
			LinkManForMul.selectedUsers.clear();
		}

		// memberList is rebuilt from scratch on every call: session members come first (count 0
		// for userType 0, otherwise 2), then pending ids with count 1.
		memberList.clear();

		if (ChatManager.members != null
				&& app.manager.activeSession.flagB == 6) { // 如果是群组
			for (int k = 0; k < ChatManager.members.size(); k++) {
				if (((SessionUserInfo) ChatManager.members.get(k)).userType == 0) {
					addMember(((SessionUserInfo) ChatManager.members.get(k)).userId,
							0);
				} else {
					addMember(((SessionUserInfo) ChatManager.members.get(k)).userId,
							2);
				}
			}
		}

		for (int j = 0; j < pendingMembers.size(); j++) {
			addMember(((IdCount) pendingMembers.get(j)).id, 1);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only pending rows (count 1) open the delete prompt; taps on session members do nothing.
		if (((IdCount) memberList.get(position)).count == 1) {
			selectedUserId = ((IdCount) memberList.get(position)).id;

			// 会话点击可以删除
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MultiuserSessionActivity.this);
			builder.setMessage("确定删除此成员?").setPositiveButton("是",
					new MultiuserRefreshListener(this)).setNegativeButton("否",
					new MultiuserDismissListener(this));
			builder.create();
			builder.show();
		}
		return;
	}

	/**
	 * Removes the pending row that matches selectedUserId from memberList and also removes that id
	 * from pendingMembers, so the next loadMembers does not bring it back. It does not notify the
	 * adapter.
	 */
	public final void removeSelectedMember() {
		int i;

		for (i = 0; i < memberList.size(); i++) {
			if (((IdCount) memberList.get(i)).id == selectedUserId
					&& ((IdCount) memberList.get(i)).count == 1) {
				break;
			}
		}
		if (i != memberList.size()) {
			memberList.remove(i);
			for (int j = 0; j < pendingMembers.size(); j++) {
				if (((IdCount) pendingMembers.get(j)).id == selectedUserId
						&& ((IdCount) pendingMembers.get(j)).count == 1)
					pendingMembers.remove(j);
			}
			return;
		}
	}

	@Override
	public final void onMessage(Message msg) {
		// Forwards each callback message to the main-looper handler, so UI work runs on the GUI
		// thread whatever thread calls this.
		guiHandler.sendMessage(msg);
	}

	@Override
	public final void onConnected() {

		// Drops any selections not yet merged, so they are not picked up after leaving.
		if (GroupNewActivity.selectedMembers != null) {
			GroupNewActivity.selectedMembers.clear();
		}
		if (ContactNewSesActivity.selectedMembers != null) {
			ContactNewSesActivity.selectedMembers.clear();
		}
		// "0" returns to talk tab 0. "talk_session" reopens the session list only while valueC is
		// non-zero and members are known; otherwise it reports that the session ended and goes to
		// tab 1. Any other flag goes to tab 1.
		if (sessionFlag.equals(String
				.valueOf(0))) {
			app.manager.openActivityWithExtra(this,
					"talk",
					"TALK_TAB_INDEX",
					String.valueOf(0));
		} else {
			if (sessionFlag.equals(String
					.valueOf("talk_session"))) {
				// 先进行判断.如果会话处于正常状态
				if (app.manager.activeSession.valueC != 0
						&& ChatManager.members != null) {
					app.manager.openSessionActivity(this,
							"contact_group_list");
				} else {
					AppState.showToast("会话已结束");
					app.manager.openActivityWithExtra(this,
							"talk",
							"TALK_TAB_INDEX",
							String
									.valueOf(1));
				}
			} else {
				app.manager.openActivityWithExtra(this,
						"talk",
						"TALK_TAB_INDEX",
						String.valueOf(1));
			}
		}
		this.finish(); // 退到此会话前的一个会话界面

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back runs the same exit path as onConnected. Returning false leaves the key to the
		// default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
			onConnected();
		}
		return false;
	}

	@Override
	public final void onDisconnected() {
	}

	@Override
	public final void onRefresh() {
		// Re-merges picker selections and rebuilds memberList before the adapter redraws from it.
		loadMembers();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();

		// Items are matched by their displayed title text, so a changed title string stops its
		// branch from firing.
		if (title.equals("增加会话成员")) {
			new AlertDialog.Builder(this).setTitle("请选择添加的方式")
					.setItems(new String[] { "从群组添加", "从联系人添加" },
							new MultiuserAddChoiceListener(this))
					.setNegativeButton("取消",
							new MultiuserCancelListener(this)).show();
		} else if (title.equals("新建会话")) {
			// A non-zero valueC means a session is active, so the user is first asked to end it
			// (dialog 14) before a new session is created with id 0.
			if (app.manager.activeSession.valueC != 0) {
				this.showDialog(14);
			} else {
				inviteMembers(0);
			}
		} else if (title.equals("邀请新成员")) {
			inviteMembers(app.manager.activeSession.valueC);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mWakeLock.release(); // 删除窗口时，释放电源锁
	}

	/**
	 * define menu to user
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item 48 is always added; flagB 6 then chooses item 50 over 49.
		MessageUtils.addMainMenuItem(menu, 48);

		if (app.manager.activeSession.flagB == 6) {
			MessageUtils.addMainMenuItem(menu, 50);
		} else {
			MessageUtils.addMainMenuItem(menu, 49);
		}
		return true;
	}

	/**
	 * define dialog resource
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Android calls onCreateDialog only on the first showDialog for an id. Later shows go
		// through onPrepareDialog, which therefore repeats the message choice and timer restart.
		case 0:
			if (app.manager.activeSession.valueC != 0
					&& ChatManager.members != null) {
				dialog = DialogFactory.createProgressDialog(this,
						"请等待，正在发邀请新成员指令");
			} else {
				dialog = DialogFactory.createProgressDialog(this, this
						.getResources().getString(R.string.create_session));
			}

			progressDialog = (ProgressDialog) dialog;
			// Only one DelayedCallThread is kept: the previous one is cancelled before its
			// replacement starts.
			if (countdownTask != null) {
				countdownTask.cancel();
				countdownTask = null;
			}
			countdownTask = new DelayedCallThread(app.manager, this,
					20000L, 1);
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(app, this,
					"group_list");
			break;
		case 14:
			dialog = new AlertDialog.Builder(MultiuserSessionActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.info_prompt)
					.setMessage("您是否要结束当前会话？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new MultiuserLogoutListener(this))
					.setNegativeButton(R.string.alert_dialog_cancel,
							new MultiuserNoopListener(this)).create();
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			progressDialog = (ProgressDialog) dialog;
			if (app.manager.activeSession.valueC != 0
					&& ChatManager.members != null) {
				progressDialog.setMessage("请等待，正在发邀请新成员指令");
			} else {
				progressDialog.setMessage(this.getResources().getString(
						R.string.create_session));
			}
			if (countdownTask != null) {
				countdownTask.cancel();
				countdownTask = null;
			}
			countdownTask = new DelayedCallThread(app.manager, this,
					20000L, 1);
			break;
		default:
			DialogFactory.updateDialog(id, dialog, app.manager, this);
			break;
		}
	}

	/**
	 * Cancels the running DelayedCallThread and dismisses the progress dialog. Both fields are
	 * nulled so a second call does nothing.
	 */
	private void releaseDialogs() {
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public final void cancelPendingDialogs() {
		releaseDialogs();
	}

	@Override
	public void onStart() {
		super.onStart();
		app.manager.resetReconnectCount();
		// Each onStart starts a new DelayedCallThread with 500L and 160. onStop cancels it through
		// releaseDialogs.
		countdownTask = new DelayedCallThread(app.manager, this, 500L,
				160);
	}

	@Override
	public void onStop() {
		super.onStop();
		releaseDialogs();
		// onStart resets the manager's reconnect count through resetReconnectCount, while leaving
		// the screen sets it to 1.
		app.manager.reconnectCount = 1;
	}

}
