/*
 * Shows a per-contact action menu for one entry of the shared contact history list, chosen by the
 * MAN_LIST_ITEM extra, and keeps a partial wake lock held from creation to destruction. onCreate
 * resolves the index, builds the label list and header, then registers itself as
 * AppState.currentActivity. A tap in onListItemClick is matched against the same label texts that
 * buildMenuItems writes, and either opens another screen, sends a request, or shows one of the
 * managed dialogs whose ids are handled in onCreateDialog and onPrepareDialog. Network callbacks
 * reach onMessage and are posted to a main-looper handler, while onRefresh rebuilds header and
 * labels.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvozo.log.Logger;
import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.DelUserRelationRequest;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.RelationUserInfoResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Almost every method reads the contact as historyList.get(index), so index must stay valid for
 * that list while this screen is open.
 */
public class LinkmanMenuActivity extends ListActivity implements MessageCallback {
	PocApp app;
	int index;
	private Dialog dialog;
	private DelayedCallThread sessionTask;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private TextView nameView = null;
    private TextView statusView = null;
    private ImageView avatarView = null;
	/**
	 * Holds the label strings shown in the list; position in this list is the position passed to
	 * onListItemClick.
	 */
	List menuItems;
	private String manListItem;
	private LinkmanMenuHandler handler;
	String linkmanName;
	EditText noteEdit;
	private BaseAdapter adapter;

	// Sets the dialog's private mShowing flag so a button click can keep it open or let it close.
	static void setDialogShowing(DialogInterface dialogInterface, boolean showing) {
		try {
			// The lookup uses getSuperclass(), so it only finds mShowing when the field is
			// declared exactly one class above the runtime dialog class; any failure is printed
			// and the flag is left unchanged.
			Field declaredField = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
			declaredField.setAccessible(true);
			declaredField.set(dialogInterface, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void deleteUserRelation(LinkmanMenuActivity activity, long userId) {
		AppState manager = activity.app.manager;
		NamedBytes packet = new NamedBytes();
		DelUserRelationRequest request = new DelUserRelationRequest();
		try {
			// The packet is built and enqueued only while a connection exists and reports
			// connected; otherwise the call returns without sending anything or telling the
			// caller.
			if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
				// The label is the request's signal type written as a decimal string, and the
				// payload pairs the signed-in user's id with the contact being removed.
				packet.label = String.valueOf(request.header.sigType);
				packet.data = request.encodeDelRelation(manager.userSession.contact.userId, userId);
				manager.serverConnection.enqueue(packet);
			}
		} catch (ProtocolException e) {
			Logger.log(1, "ERROR", "doDelUserRelation exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	static void renameLinkman(LinkmanMenuActivity activity, long userId, String name) {
		// The new name is stored on the activity before the note request is sent, whatever the
		// server later answers.
		activity.linkmanName = name;
		SessionRequests.sendUserNote(activity.app.manager, userId, name);
	}

	private void buildMenuItems() {
		// A fresh list is built on every call, so repeated refreshes never accumulate duplicate
		// labels; the result always has nine entries.
		menuItems = new ArrayList();
		// The first label depends on the contact's online state: state 1 gives the wake entry, any
		// other value gives the single-call entry.
		if (((RelationUserInfoResponse) app.manager.historyList.get(index)).user.getOnlineState() == 1) 
		    menuItems.add("唤醒");
		else
	        menuItems.add("发起单呼");

		menuItems.add("查看记录");
		menuItems.add("发送图片");
		menuItems.add("发送文件");
		menuItems.add("发短信");
		menuItems.add("打电话");
		menuItems.add("删除联系人");
		// When a note exists the label becomes the prefix plus the display name; onListItemClick
		// matches it with contains rather than equals for that reason.
		if (ChatManager.getUserNote(((RelationUserInfoResponse) app.manager.historyList.get(index)).userId) == null) 
		    menuItems.add("备注:");
		else
            menuItems.add("备注:" + ((RelationUserInfoResponse) app.manager.historyList.get(index)).user.getDisplayName());
		menuItems.add("返回");
	}

	private void updateHeader() {
		RelationUserInfoResponse response = (RelationUserInfoResponse) app.manager.historyList.get(index);
		// The header views are looked up in onCreate, so this must run after setContentView; the
		// name is trimmed before display.
		nameView.setText(response.user.getDisplayName().trim());
		statusView.setText(ChatUtils.describeOnlineStatus(((RelationUserInfoResponse) app.manager.historyList.get(index)).userId));
		avatarView.setImageBitmap(response.user.getAvatar());
	}

	final void requestSession() {


		// Dialog 0 is the progress dialog whose show also restarts the delayed call thread in
		// onPrepareDialog.
		showDialog(0);
		SessionRequests.sendSessionCallByType(app.manager, ((RelationUserInfoResponse) app.manager.historyList
				.get(index)).userId, (byte) 0, (byte) 1);
	}
	
	private void releaseTasks() {
		// Cancels the delayed call thread first, then cancels and forgets the progress dialog, so
		// a later showDialog(0) starts from a clean state.
		if (sessionTask != null) {
			sessionTask.cancel();
			sessionTask = null;
		}
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
	}
	
	public final void cancelPending() {
		releaseTasks();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result, whatever its request code, is passed on together with the current
        // contact's user id.
        if(resultCode == Activity.RESULT_OK)
        {
        	app.handleImageIntent(data, ((RelationUserInfoResponse) app.manager.historyList.get(index)).userId);
        }		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the lock is
        // released in onDestroy.
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);	
        wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |PowerManager.ON_AFTER_RELEASE,
                getClass().getName());  
        wakeLock.acquire();

		app = (PocApp) getApplicationContext();
		Bundle bun = getIntent().getExtras();
		manListItem = bun.getString("MAN_LIST_ITEM");
		index = 0;
		linkmanName = null;
		// A missing or blank extra leaves index at 0 and linkmanName null; for example "3" selects
		// the fourth history entry, while a non-numeric value makes parseInt throw.
		if ((manListItem != null) && (manListItem.trim().length() > 0)) {
			index = Integer.parseInt(manListItem);
			linkmanName = ((RelationUserInfoResponse) app.manager.historyList.get(index)).user.getDisplayName();
		}
		buildMenuItems();
		Looper looper = Looper.getMainLooper();
		handler = new LinkmanMenuHandler(this, looper);
		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// can only be set afterwards, so these three steps must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.linkman_menulist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		nameView = (TextView) findViewById(R.id.name);
		statusView = (TextView) findViewById(R.id.status);
		avatarView = (ImageView) findViewById(R.id.img);
		updateHeader();
		app.manager.currentScreen = "linkman_menu";
		// Registering here makes this screen the target of code that reads
		// AppState.currentActivity, such as the openChat calls in onListItemClick.
		AppState.currentActivity = this;
		adapter = new LinkmanMenuAdapter(this, this);
		setListAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 8:
			String oldName = ((RelationUserInfoResponse) app.manager.historyList.get(index)).user.getDisplayName().trim();
            final LayoutInflater inflater01 = LayoutInflater.from(this);
            final View view01 = inflater01.inflate(R.layout.mod_man_name, null);
             // The edit box is prefilled with the current trimmed name and passed straight to the
             // OK listener, which reads the entered text from it.
             EditText editText01 = (EditText) view01
                    .findViewById(R.id.linkman_name);
             editText01.setRawInputType(InputType.TYPE_CLASS_TEXT);
             editText01.setText(oldName);
			dialog = new AlertDialog.Builder(LinkmanMenuActivity.this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.mod_linkman_name).setView(view01)
					.setPositiveButton(R.string.alert_dialog_ok, new LinkmanRenameClickListener(LinkmanMenuActivity.this, editText01))
					.setNegativeButton(R.string.alert_dialog_cancel, new LinkmanMenuCancelListener2(LinkmanMenuActivity.this)).create();
			break;
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(app, this, "linkman_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(app, this);
			break;
		case 0:
			// The created progress dialog is also stored in the field so releaseTasks can cancel
			// it later.
			dialog = this.dialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.create_session));
			if (sessionTask != null) {
				sessionTask.cancel();
				sessionTask = null;
			}
			sessionTask = new DelayedCallThread(app.manager, this, 20000L, 1);
			break;
		case 7:
			String name = ((RelationUserInfoResponse) app.manager.historyList.get(index)).user.getDisplayName().trim();
			// The confirmation message embeds the trimmed display name of the contact about to be
			// deleted.
			String title = "您确实要删除“" + name + "”吗？";
			dialog = new AlertDialog.Builder(LinkmanMenuActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt)
					.setMessage(title).setPositiveButton(R.string.alert_dialog_ok, new LinkmanDeleteClickListener(this))
					.setNegativeButton(R.string.alert_dialog_cancel, new LinkmanMenuDismissListener(this)).create();
			break;
		case 31:
            final LayoutInflater inflater000 = LayoutInflater.from(this);
            final View view000 = inflater000.inflate(R.layout.noteedit, null);
            // The note box is kept in a field because the OK listener receives only the activity,
            // not the view.
            noteEdit = (EditText) view000
                    .findViewById(R.id.noteeditText);
			// The box is prefilled only when a note already exists for this contact; otherwise it
			// starts empty.
			if ((ChatManager.getUserNote(((RelationUserInfoResponse) app.manager.historyList.get(index)).userId)) != null)
			{
			   noteEdit.setText(((RelationUserInfoResponse) app.manager.historyList.get(index)).user.getDisplayName());
			}
			dialog = new AlertDialog.Builder(LinkmanMenuActivity.this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle("修改备注").setView(view000).setPositiveButton(R.string.alert_dialog_ok, new LinkmanRenameConfirmListener(LinkmanMenuActivity.this))
					.setNeutralButton("获取备注", new LinkmanDeleteListener(LinkmanMenuActivity.this))
					.setNegativeButton(R.string.alert_dialog_cancel, new LinkmanDismissListener(LinkmanMenuActivity.this)).create();
					dialog.show();
			break;
		case 14:
			dialog = new AlertDialog.Builder(LinkmanMenuActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt)
			.setMessage("您是否要结束当前会话？").setPositiveButton(R.string.alert_dialog_ok, new LinkmanDeleteHistoryListener(this))
			.setNegativeButton(R.string.alert_dialog_cancel, new LinkmanMenuCloseListener(this)).create();	
			break;
		case 22:
	         dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
             .setTitle(R.string.info_prompt).setMessage(R.string.wakeup_Info_notsms)
             .setPositiveButton(R.string.wakeup_telnotsms, new WakeRequestListener(LinkmanMenuActivity.this))
             .setNegativeButton(R.string.alert_dialog_cancel, new LinkmanMenuCancelListener(
                     LinkmanMenuActivity.this)).create();	
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;
		}
		return dialog;
	}

	@Override
	public final void onConnected() {
		// Leaving this screen always opens the talk screen on tab index 1 before finishing,
		// whether reached from a callback, the back key or the return item.
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(1));
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		wakeLock.release();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so a held key does not open the talk screen
		// more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onConnected();
			return true;
		}
		return false;
	}

	@Override
	public final void onMessage(Message message) {
		// Messages are forwarded to a handler bound to the main looper, so their handling runs on
		// the UI thread even when delivered from another thread.
		handler.sendMessage(message);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Actions are chosen by comparing label text, so any label change in buildMenuItems must
		// be mirrored here.
		String item = (String) menuItems.get(position);
		long userId = ((RelationUserInfoResponse) app.manager.historyList.get(index)).userId;
		if (item.equals("唤醒")) {
			AppState.pttData.openChat(AppState.currentActivity, item, userId);
		} 
		else if (item.equals("发起单呼")) {
			// A non-zero valueC on the active session makes this show dialog 14 instead of
			// starting a new call.
			if (app.manager.activeSession.valueC != 0L) {
				showDialog(14);
				return;
			}
			requestSession();
		} else if (item.equals("删除联系人")) {
			showDialog(7);
			return;
		} else if (item.equals("发送图片")) {
			AppState.pttData.openChat(AppState.currentActivity, item, userId);
		} else if (item.equals("发送文件")) {
			AppState.pttData.openChat(AppState.currentActivity, item, userId);
			return;
		} else if (item.equals("发短信")) {
			AppState.pttData.openChat(AppState.currentActivity, item, userId);
			return;
		} else if (item.equals("打电话")) {
			AppState.dialContact(this, userId);
			return;
		} else if (item.equals("查看记录")) {
		     app.manager.openActivityWithExtra(this, "talk_session", "TALK_SESSION_ITEM", new StringBuilder(String.valueOf(userId))
                     .append(";").append(0).append(";").append("talklog_list").toString());
			return;
		} else if (item.contains("备注:")) {
			showDialog(31);
			return;
		} else if (item.equals("返回")) {
			onConnected();
			return;
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			// Android calls this after onCreateDialog on every showDialog, so on each show the
			// thread created earlier is cancelled and replaced with a fresh one.
			this.dialog = dialog;
			if (sessionTask != null) {
				sessionTask.cancel();
				sessionTask = null;
			}
			sessionTask = new DelayedCallThread(app.manager, this, 20000L, 1);
			break;
		default:
			DialogFactory.updateDialog(id, dialog, app.manager, this);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The header and labels are rebuilt from the current history entry, then the adapter is
		// told to redraw the list.
		updateHeader();
		buildMenuItems();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart resets the reconnect count, and onStop sets it to 1 after cancelling any pending
		// call thread and progress dialog.
		app.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		releaseTasks();
		app.manager.reconnectCount = 1;
	}

}
