/*
 * Shows a list of actions for one member of a group. The member is looked up through the extra's
 * group and user ids in the app state's group list. The menu is a list of label strings built from
 * the member's state: whether they are a contact, their online state, the group's type and builder
 * flag, and their note. A click is dispatched by comparing the clicked label's text, which opens a
 * chat, a call, the talk history or a managed dialog. Server events arrive through
 * MessageCallback: onMessage passes them to a main-looper handler, and onRefresh rebuilds the
 * header and menu. A wake lock is held from onCreate to onDestroy, and onCreate, onStart and
 * onResume restart the app when the session's display name is null or an exception is thrown.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.RelationUserInfoResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu of actions for a single member of a group.
 */
public class GroupManMenuActivity extends ListActivity implements MessageCallback {
	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;
	PocApp app;

	com.velvozo.protocol.GroupInfo group = null;
	/**
	 * The selected member. It stays null when the group or user id is not found, and then
	 * buildMenuItems throws inside onCreate's try, which ends in closeOnFailure.
	 */
	com.velvozo.protocol.GroupUserInfoReply linkman;
	
	/**
	 * Menu labels in display order. onListItemClick uses the clicked position as an index into
	 * this list, so it must match what the adapter shows.
	 */
	List menuItems;
	private BaseAdapter adapter;
	
	private String manListItem;
	
	EditText nameEdit;

	/**
	 * The progress dialog shown while a session request is pending, kept here so that
	 * dismissPending can cancel it.
	 */
	private Dialog dialog;
	
	/**
	 * A 20-second timer started each time the progress dialog is shown; dismissPending cancels it.
	 */
	private DelayedCallThread waitTimer;
			
	private GroupManMenuHandler handler;
	
	private TextView nameView = null;	
	private TextView statusView = null;
	private ImageView avatarView = null;
	
	/**
	 * Set before the note request is sent, so that the reply handling can find the name that was
	 * asked for.
	 */
	String pendingName;
	/**
	 * The text put in the add-contact name field, set to the member's user id before dialog 6 is
	 * shown.
	 */
	private String defaultName;
	EditText noteEdit;

	/** Sets the dialog's private mShowing flag, so that a button click can keep it open. */
	static void setShowing(DialogInterface dialogInterface, boolean showing) {
		// The lookup uses getSuperclass(), so it expects mShowing to be declared one level above
		// the dialog's own class. If it is not found, the stack trace is printed and nothing
		// changes.
		try {
			Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialogInterface, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void doDelUserInGroup(GroupManMenuActivity activity, long groupId, long userId) {
		AppState manager = activity.app.manager;
		com.velvozo.protocol.NamedBytes request = new com.velvozo.protocol.NamedBytes();
		com.velvozo.protocol.DelUserInGroupPacket message = new com.velvozo.protocol.DelUserInGroupPacket();
		try {
			// When there is no connection or it is not connected, no request is queued and nothing
			// is reported.
			if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
				// The request is labelled with the packet's signal type as a decimal string, and
				// its data is the encoded packet from the session user to the given group and
				// member.
				request.label = String.valueOf(message.packet.sigType);
				request.data = message.buildDelUserInGroup(manager.userSession.contact.userId, groupId, userId);
				manager.serverConnection.enqueue(request);
			}
		} catch (com.velvozo.protocol.ProtocolException ex) {
			com.velvozo.log.Logger.log(1, "ERROR", "doDelUserInGroup exception = " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	static void sendUserNote(GroupManMenuActivity activity, long userId, String note) {
		// Stored before the request goes out, so the field already holds the new note when a reply
		// arrives.
		activity.pendingName = note;
		SessionRequests.sendUserNote(activity.app.manager, userId, note);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try
		{
		// Any exception in this block, such as a missing bundle, a non-numeric id or an unknown
		// member, is caught at the end and restarts the app.
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		wakeLock.acquire();
		
		app = (PocApp) this.getApplicationContext();

		Bundle bundle = this.getIntent().getExtras();
		manListItem = bundle.getString("MAN_LIST_ITEM");

		group = null;
		linkman = null;

		// MAN_LIST_ITEM has the form "groupId;userId"
		if (manListItem != null && manListItem.trim().length() > 0) {
			int pos = manListItem.indexOf(";");
			// A result of pos > 0 requires a non-empty group part. For example, "12;345" gives pos
			// 2, group 12 and user 345, while ";345" is ignored.
			if (pos > 0) {
				long groupId = Long.parseLong(manListItem.substring(0,pos));
				long linkmanId = Long.parseLong(manListItem.substring(pos+1));

				for (int i=0; i<app.manager.groupList.size(); i++) {
					com.velvozo.protocol.GroupInfo gin = (com.velvozo.protocol.GroupInfo)app.manager.groupList.get(i);
					if (gin.groupId == groupId) {
						group = gin;
						break;
					}
				}

				if (group != null) {
					for (int i=0; i<group.members.size(); i++) {
						com.velvozo.protocol.GroupUserInfoReply lm = (com.velvozo.protocol.GroupUserInfoReply)group.members.get(i);
						if (lm.userId == linkmanId) {
							linkman = lm;
							break;
						}
					}
				}
			}
		}
		// The menu is built before the layout is set. It needs only group and linkman, and it
		// fails fast when either is null.
		this.buildMenuItems();
		
		Looper looper = Looper.getMainLooper();
		// The handler runs on the main looper, so messages passed in by onMessage from any thread
		// are handled on the UI thread.
		handler = new GroupManMenuHandler(this,looper);
		
        // Android requires the custom title feature to be requested before setContentView and set
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
		setContentView(R.layout.linkman_menulist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		nameView = (TextView) findViewById(R.id.name);
		statusView = (TextView) findViewById(R.id.status);
		avatarView = (ImageView) findViewById(R.id.img);
		
		// This must follow the findViewById calls, because updateHeader writes into those three
		// views.
		this.updateHeader();
		
		app.manager.currentScreen = "grpman_menu";
		AppState.currentActivity = this;

		adapter = new GroupManMenuAdapter(this, this);

		setListAdapter(adapter);
		
		if (app.manager.userSession.contact.getDisplayName() == null) {
			this.closeOnFailure();
		}
		} catch (Exception e) {
			this.closeOnFailure();
		}

	}

	/**
	 * Exceptions from the restart are swallowed, so this path never throws back into a lifecycle
	 * method.
	 */
	private void closeOnFailure() {
		try {
			app.restartApp(this);
			this.finish();
		} catch (Exception e) {
		}
	}

	private boolean isNotInContacts() {
		int n = 0;
		// This is a linear scan of the history list for the member's id. The loop index equals the
		// list size only when no entry matched.
		while (n<app.manager.historyList.size()) {
			RelationUserInfoResponse user = (RelationUserInfoResponse)app.manager.historyList.get(n);
			if (user.userId == linkman.userId) {
				break;
			}
			n++;
		}
		// An empty list counts as no match, so any member with a non-zero id is offered "add as
		// contact". Id 0 never is.
		return (n == app.manager.historyList.size() && linkman.userId != 0);
	}

	private void buildMenuItems() {	
		menuItems = new ArrayList();

		if (this.isNotInContacts()) {
			menuItems.add("加为联系人");
		}
		menuItems.add("查看记录");

		// Call, message, picture and file actions are listed only for a non-zero user id. Online
		// state 1 gives a wake-up entry instead of a single-call entry.
		if (linkman.userId != 0) {
			if (linkman.user.getOnlineState() == 1) {
				menuItems.add("唤醒");
			} else {
				menuItems.add("发起单呼");
			}
			menuItems.add("打电话");
			menuItems.add("发短信");
			menuItems.add("发送图片");
			menuItems.add("发送文件");
		}

		// The remove-member entry needs both a non-zero group type and a group builder flag of 1.
		if (group.groupType != 0 && group.groupBuilder == 1) {
			menuItems.add("移除组员");
		}

		// When a note exists, the label carries the display name after "备注:". This is why
		// onListItemClick matches it with contains and not equals.
		if (ChatManager.getUserNote(linkman.userId) == null) {
			menuItems.add("备注:");
		} else {
			menuItems.add("备注:"+linkman.user.getDisplayName());
		}

		menuItems.add("返回");
	}
	
	private void updateHeader() {
		statusView.setText(group.groupName.trim());

		String status = null;

		// When no contact is found, status stays null and the name view is given null text. Online
		// state 1 is shown as offline, and any other value as online.
		UserInfo contact = AppState.findContact(String.valueOf(linkman.userId));
		if (contact != null) {
			status = contact.getDisplayName()+"（";
			if (contact.getOnlineState() == 1) {
				status += "离线）";
			} else {
				status += "在线）";
			}
		}		

		nameView.setText(status);
		avatarView.setImageBitmap(linkman.user.getAvatar());
	}
	
	final void requestSession() {
		// Dialog 0 is the progress dialog. Showing it also starts the 20-second timer, in
		// onCreateDialog or in onPrepareDialog.
		showDialog(0);
		
		SessionRequests.sendSessionCallByType(app.manager, linkman.userId, (byte) 0, (byte) 1);		
	}
	
	private void dismissPending() {
		// The timer is cancelled before the dialog, and both fields are cleared, so a second call
		// does nothing.
		if (waitTimer != null) {
			waitTimer.cancel();
			waitTimer = null;
		}
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
	
	public final void cancelPending() {
		dismissPending();
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only a successful result is passed on, tagged with the member's id. Other results go
			// only to the superclass.
			app.handleImageIntent(data, linkman.userId);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Goes back to the group's member list, or to the talk screen if the group no longer exists. */
	@Override
	public final void onConnected() {	
		
		if (group != null) {
			int n = 0;
			// The group list is scanned again by id, because the stored group object may have been
			// removed from the app state since the screen opened.
			while (n<app.manager.groupList.size()) {
				com.velvozo.protocol.GroupInfo grp = (com.velvozo.protocol.GroupInfo)app.manager.groupList.get(n);
				if (grp.groupId == group.groupId) {
					break;
				}
				n++;
			}
			if (n == app.manager.groupList.size()) {
				app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX",
						String.valueOf(0));
			} else {
				app.manager.openActivityWithExtra(this, "grpman_list", "GRP_LIST_ITEM", String.valueOf(group.groupId));
			}

			this.finish();
			return;
		}

		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX",
				String.valueOf(0));
	}

	@Override
	public final void onDisconnected() {		
		this.finish();
	}

	@Override
	public final void onRefresh() {
		updateHeader();
		// The header is rebuilt first, then the label list is replaced with a new list, and then
		// the adapter is told to redraw.
		buildMenuItems();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		// Each branch compares the exact label text from buildMenuItems, so a changed label there
		// must be changed here too.
		String item = (String)menuItems.get(position);
		if (item.equals("唤醒")) {
			AppState.pttData.openChat(AppState.currentActivity,"唤醒",linkman.userId);

		} else if (item.equals("发送图片")) {
			AppState.pttData.openChat(AppState.currentActivity,"发送图片",linkman.userId);

		} else if (item.equals("发送文件")) {
			AppState.pttData.openChat(AppState.currentActivity,"发送文件",linkman.userId);

		} else if (item.equals("打电话")) {
			AppState.dialContact(this,linkman.userId);

		} else if (item.equals("发短信")) {
			AppState.pttData.openChat(AppState.currentActivity,"发短信",linkman.userId);

		} else if (item.equals("查看记录")) {
			// The extra is "userId;0;talklog_list", for example "345;0;talklog_list" for user 345.
			app.manager.openActivityWithExtra(this, "talk_session", "TALK_SESSION_ITEM",
				new StringBuilder(String.valueOf(linkman.userId)).append(";").append(0).append(";").append("talklog_list").toString());

		} else if (item.equals("发起单呼")) {
			// A non-zero valueC in the active session shows dialog 14, which asks whether to end
			// the current session. Otherwise the session request is sent at once.
			if (app.manager.activeSession.valueC != 0) {
				showDialog(14);
			} else {
				requestSession();
			}
		} else if (item.equals("移除组员")) {
			showDialog(5);

		} else if (item.equals("返回")) {
			onConnected();
		
		} else if (item.equals("加为联系人")) {
			defaultName = "" + linkman.userId;
			showDialog(6);
		
		} else if (item.contains("备注:")) {
			showDialog(31);
		}
	}
	
	final boolean addLinkman(String contactId, String readme) {
		boolean retval = false;

		// A null or blank id returns false with no request. Non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		if (contactId != null && contactId.trim().length() > 0) {
			SessionRequests.sendAddContact(app.manager, Long.parseLong(contactId), readme);
			retval = true;
		}
		return retval;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case 0:
            dialog = DialogFactory.createProgressDialog(this,
                    getResources().getString(R.string.create_session));
            this.dialog = dialog;
            // Any earlier timer is cancelled first, so that at most one timer refers to this
            // activity.
            if (waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
            }
            waitTimer = new DelayedCallThread(app.manager, this, 20000L, 1);
            break;
        case 5: // '\005'
            // The confirmation text is built from the member's display name and the group name,
            // both trimmed. These are fixed when the dialog is first created.
            String message = (new StringBuilder("您确实要将“")).append(linkman.user.getDisplayName().trim()).append("”移除组“").append(group.groupName.trim()).append("”吗？").toString();
            dialog = (new android.app.AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, new GroupManMenuConfirmListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new GroupManCancelListener2(this)).create();
            break;
        case 6: // '\006'
        {
            LayoutInflater factory = LayoutInflater.from(this);
            View entryView = factory.inflate(R.layout.add_linkman, null);
            nameEdit = (EditText)entryView.findViewById(R.id.linkman_name);
            EditText readmeEdit = (EditText)entryView.findViewById(R.id.linkman_readme);
            // This field keeps a reference, so that onPrepareDialog can reset its text to
            // defaultName on each later show.
            nameEdit.setRawInputType(3);
            nameEdit.setText(defaultName);
            dialog = (new android.app.AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.add_liankman).setView(entryView).setPositiveButton(R.string.alert_dialog_ok, new GroupManAddRequestListener(this, readmeEdit)).setNegativeButton(R.string.alert_dialog_cancel, new GroupManMenuCancelListener2(this)).create();
            break;
        }
        case 14: // '\016'
            dialog = (new android.app.AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("您是否要结束当前会话？").setPositiveButton(R.string.alert_dialog_ok, new GroupManLeaveListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new GroupManMenuDismissListener(this)).create();
            break;
        case 22: // '\026'
            dialog = (new android.app.AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(R.string.wakeup_Info_notsms).setPositiveButton(R.string.wakeup_telnotsms, new GroupManWakeRequestListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new GroupManMenuCancelListener(this)).create();
            break;
        case 10: // '\n'
            dialog = DialogFactory.createGroupDialog(app, this, "group_list");
            break;
        case 11: // '\013'
            dialog = DialogFactory.createInviteDialog(app, this);
            break;
        case 13: // '\r'
            dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
            break;
        case 31: // '\037'
        {
            LayoutInflater factory = LayoutInflater.from(this);
            View entryView = factory.inflate(R.layout.noteedit, null);
            noteEdit = (EditText)entryView.findViewById(R.id.noteeditText);
            // The field is pre-filled with the display name only when a note exists. Otherwise it
            // starts empty.
            if(ChatManager.getUserNote(linkman.userId) != null)
                noteEdit.setText(linkman.user.getDisplayName());
            android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle("修改备注").setView(entryView);
            dialog = builder.setPositiveButton(R.string.alert_dialog_ok, new GroupManRenameListener(this)).setNeutralButton("获取备注", new GroupManMenuSwitchOffListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new GroupManMenuSwitchOnListener(this)).create();
            dialog.show();
            break;
        }
        default:
            // Any other id is built by DialogFactory, and onPrepareDialog passes it to
            // DialogFactory.updateDialog in the same way.
            dialog = DialogFactory.createDialog(id, app.manager, this);
            break;
        }
        return dialog;
    }

	@Override
	public void onPrepareDialog(int id, Dialog dlg) {
		switch (id) {
			// Managed dialogs are created only on the first showDialog for an id. So the timer
			// restart and dialog capture are repeated here for each later request.
			case 0:
				dialog = dlg;
				if (this.waitTimer != null) {
					this.waitTimer.cancel();
					this.waitTimer = null;
				}
				this.waitTimer = new DelayedCallThread(app.manager,this,20000L,1);
				break;
			case 6:
				nameEdit.setText(defaultName);
				break;
			case 31:
				if (noteEdit != null && ChatManager.getUserNote(linkman.userId) != null) {
					noteEdit.setText(linkman.user.getDisplayName());		
				}
				break;
			default:
				DialogFactory.updateDialog(id, dlg, app.manager, this);
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// This releases the lock acquired in onCreate. onCreate acquires it first, before any step
		// that can throw.
		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The key is not consumed because false is always returned, so the default back
			// handling still runs after navigating.
			onConnected();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (app.manager.userSession.contact.getDisplayName()==null) {
				this.closeOnFailure();
			}
		} catch (Exception e) {
			this.closeOnFailure();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The reconnect count is reset each time the screen becomes visible, and onStop sets
			// it to 1.
			app.manager.resetReconnectCount();
			if (app.manager.userSession.contact.getDisplayName()==null) {
				this.closeOnFailure();
			}
		} catch (Exception e) {
			this.closeOnFailure();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen cancels the pending session timer and the progress dialog, so neither
		// fires against a stopped activity.
		this.dismissPending();
		app.manager.reconnectCount = 1;
	}

}
