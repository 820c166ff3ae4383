/*
 * Runs a list screen of the groups in app.manager.groupList. onCreate takes a wake lock, registers
 * the screen in shared AppState, builds a GroupListAdapter and a GroupListHandler on the main
 * looper, and wires the two header image buttons. MessageCallback events are forwarded to the
 * handler, turned into a list refresh, or end the activity. The options menu is rebuilt from
 * session state each time it opens, and a chosen item is dispatched by its title text. Dialogs are
 * created and prepared by numeric id, and id 0 pairs a progress dialog with a DelayedCallThread
 * that releaseDialogs cancels on stop.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.SetNewGroupReq;
import com.velvozo.protocol.UserInfo;
import com.velvozo.log.Logger;
import com.downloader.net.SessionRequests;
import com.velvozo.util.Md5;

public class GroupListActivity extends ListActivity implements MessageCallback {
  PocApp app;
  private GroupListHandler messageHandler;
  private BaseAdapter listAdapter;
  private Dialog dialog;
  /**
   * Paired with the id 0 progress dialog. It is replaced whenever that dialog is created or
   * prepared, and cleared by releaseDialogs.
   */
  private DelayedCallThread countdownTimer;
  private PowerManager powerManager = null;
  private PowerManager.WakeLock wakeLock = null;
  /**
   * Holds the size of app.manager.groupList, set at creation and again by each onRefresh.
   */
  int itemCount = 0;
  private ImageView menuButton = null;
  private ImageView backButton = null;

  /**
   * Item 28 is added only while activeSession.valueC is nonzero and ChatManager.members exists.
   * When flagB is 6, item 48 is added only if the session's startValue equals the logged-in user's
   * id; for any other flagB, item 40 is added. The fixed items follow in this order. The mute and
   * unmute menu actions set spareSlot, and this method adds 38 when spareSlot is 1 and 37
   * otherwise.
   */
  private void addMenuItems(Menu menu) {
    if (app.manager.activeSession.valueC != 0 && ChatManager.members != null) {
      MessageUtils.addMainMenuItem(menu, 28);
    }

    if (app.manager.activeSession.flagB == 6) {
      if (app.manager.activeSession.startValue == app.manager.userSession.contact.userId) {
        MessageUtils.addMainMenuItem(menu, 48);
      }
    } else {
      MessageUtils.addMainMenuItem(menu, 40);
    }

    MessageUtils.addMainMenuItem(menu, 15);
    MessageUtils.addMainMenuItem(menu, 35);
    MessageUtils.addMainMenuItem(menu, 36);
    MessageUtils.addMainMenuItem(menu, app.manager.spareSlot == 1 ? 38 : 37);
    MessageUtils.addMainMenuItem(menu, 39);
    MessageUtils.addMainMenuItem(menu, 14);
    MessageUtils.addMainMenuItem(menu, 5);
    MessageUtils.addMainMenuItem(menu, 4);
    MessageUtils.addMainMenuItem(menu, 61);
    MessageUtils.addMainMenuItem(menu, 60);
    MessageUtils.addMainMenuItem(menu, 2);
    MessageUtils.addMainMenuItem(menu, 7);
    MessageUtils.addMainMenuItem(menu, 12);
  }

  // Sends a create-group request for the current user while the connection is up.
  static void doNewGroup(GroupListActivity activity, String groupName) {
    // Nothing is sent and nothing is reported when serverConnection is null or not connected. The
    // group name is passed to buildRequest as given.
    AppState manager = activity.app.manager;
    NamedBytes packet = new NamedBytes();
    SetNewGroupReq command = new SetNewGroupReq();
    try {
      if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
        // The packet label is the request's sigType as decimal text. Its data is the bytes that
        // buildRequest makes from the current user's id and the name.
        packet.label = String.valueOf(command.packet.sigType);
        packet.data = command.buildRequest(manager.userSession.contact.userId, groupName);
        manager.serverConnection.enqueue(packet);
      }
    } catch (ProtocolException e) {
      // A ProtocolException raised inside the try is logged at level 1 and swallowed, so the
      // caller gets no sign of failure.
      Logger.log(1, "ERROR", "doNewGroup exception = " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Cancels and drops both the countdown timer and the tracked dialog. Each field is nulled, so a
   * repeated call does nothing. Called from onStop and cancelDialogs.
   */
  private void releaseDialogs() {
    if (this.countdownTimer != null) {
      this.countdownTimer.cancel();
      this.countdownTimer = null;
    }

    if (this.dialog != null) {
      this.dialog.cancel();
      this.dialog = null;
    }
  }

  @Override
  final public void onConnected() {
    AppState.pttData.saveAll();
    this.app.manager.sendLogoutRequest();
    this.app.restartApp(this);
    finish();
  }

  @Override
  final public void onMessage(Message message) {
    // GroupListHandler was built on the main looper, so the message is handled on the UI thread
    // whichever thread calls this.
    this.messageHandler.sendMessage(message);
  }

  @Override
  final public void onDisconnected() {
    finish();
  }

  @Override
  final public void onRefresh() {
    // The count is updated before notifyDataSetChanged. For example, a groupList grown from 3 to 5
    // entries sets itemCount to 5 and then redraws.
    this.itemCount = this.app.manager.groupList.size();
    this.listAdapter.notifyDataSetChanged();
  }

  /**
   * Public entry to releaseDialogs for callers outside this class.
   */
  final public void cancelDialogs() {
    releaseDialogs();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The wake lock taken here stays held for the life of the activity and is released only in
    // onDestroy.
    this.powerManager = (PowerManager) getSystemService("power");
    this.wakeLock = this.powerManager.newWakeLock(536870913, getClass().getName());
    this.wakeLock.acquire();
    this.app = ((PocApp) getApplicationContext());
    Looper looper = Looper.getMainLooper();
    this.messageHandler = new GroupListHandler(this, looper);
    setContentView(R.layout.group_list);
    // Records this screen in shared state, so code reading currentScreen or
    // AppState.currentActivity sees it. onResume repeats both assignments.
    this.app.manager.currentScreen = "group_list";
    AppState.currentActivity = this;
    AppState.netErrorFlag = 1;
    this.itemCount = this.app.manager.groupList.size();
    this.listAdapter = new GroupListAdapter(this, this.app.getApplicationContext(), this.app);
    setListAdapter(this.listAdapter);
    this.menuButton = ((ImageView) findViewById(R.id.menu_btn));
    this.backButton = ((ImageView) findViewById(R.id.back_btn));
    this.menuButton.setOnClickListener(new GroupListMenuClickListener(this));
    this.backButton.setOnClickListener(new GroupListClickListener(this));
    onRefresh();
    this.app.manager.reconnecting = true;
    this.app.manager.unusedState = 0;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Any id without its own case, listed or not, leaves the switch and is built by
    // DialogFactory.createDialog at the end.
    switch (id) {
      default:
        break;
      case 12:
        Dialog exitDialog = DialogFactory.createExitConfirmDialog(this, "group_list");
        return exitDialog;
      case 13:
        return DialogFactory.createLoginErrorDialog(this.app.manager, this);
      case 21:
        return DialogFactory.createUpdateDialog(this.app.manager, this, LoginActivity.pendingItem);
      case 0:
        // The progress dialog is kept in this.dialog, and any earlier timer is cancelled first.
        // This leaves one DelayedCallThread, created with 20000L and 1, tied to the dialog.
        this.dialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.create_session));
        if (this.countdownTimer != null) {
          this.countdownTimer.cancel();
          this.countdownTimer = null;
        }
        this.countdownTimer = new DelayedCallThread(this.app.manager, this, 20000L, 1);
        return this.dialog;
      case 10:
        Dialog groupDialog = DialogFactory.createGroupDialog(this.app, this, "group_list");
        return groupDialog;
      case 11:
        Dialog inviteDialog = DialogFactory.createInviteDialog(this.app, this);
        return inviteDialog;
      case 1:
        // Add-group dialog. On OK, GroupNameConfirmListener receives the EditText holding the
        // typed name.
        View addGroupView = LayoutInflater.from(this).inflate(R.layout.add_group, null);
        EditText groupName = (EditText) addGroupView.findViewById(R.id.group_name);
        groupName.setRawInputType(1);
        AlertDialog addGroupDialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.add_group).setView(addGroupView).
          setPositiveButton(R.string.alert_dialog_ok, new GroupNameConfirmListener(this, groupName)).setNegativeButton(R.string.alert_dialog_cancel, new GroupListCancelListener(this)).create();
        return addGroupDialog;
      case 18:
        String aboutText = ContactGroupListActivity.buildAboutText();
        AlertDialog aboutDialog = new AlertDialog.Builder(this).setIcon(R.drawable.about).setTitle(R.string.about).setMessage(aboutText).
          setNegativeButton(R.string.alert_dialog_cancel, new GroupListCloseListener(this)).create();
        return aboutDialog;
      case 28:
      {
        AlertDialog promptDialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("\u4f60\u8981").
          setPositiveButton(R.string.alert_dialog_ok, new GroupListLogoutListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new GroupListDismissListener(this)).create();
        return promptDialog;
      }
    }
    return DialogFactory.createDialog(id, this.app.manager, this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Items are also rebuilt in onPrepareOptionsMenu, which clears the menu first so items are not
    // doubled.
    super.onCreateOptionsMenu(menu);
    addMenuItems(menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the wake lock acquired in onCreate.
    this.wakeLock.release();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back with repeat count 0 shows the exit dialog (id 12). Repeats from a held Back are
    // consumed with no action. Every other key returns false and is left to the system.
    boolean redirected = true;

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getRepeatCount() == 0) {
        showDialog(12);
      }
    } else {
      redirected = false;
    }

    return redirected;
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    // The position indexes groupList directly, so the adapter's rows must follow list order. A
    // group opens its member screen, keyed by its groupId as text, only when its members list is
    // non-empty; otherwise a toast is shown.
    GroupInfo group = this.app.manager.groupList.get(position);

    if (group.members != null && group.members.size() != 0) {
      this.app.manager.openActivityWithExtra(this, "grpman_list", "GRP_LIST_ITEM", String.valueOf(group.groupId));
    } else {
      AppState.showToast("\u6570\u636e\u52a0\u8f7d\u4e2d\u8bf7\u7b49\u5f85");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Actions are chosen by exact match on the item's title text. A title matching none of these
    // literals reaches the final branch and returns false.
    String ngrp = item.getTitle().toString();
    if (ngrp.equals("创建群组")) {
    	showDialog(1);
    }
    else if (ngrp.equals("设置")) {
    	this.app.manager.openActivityWithExtra(this, "setting", "SETTING_ITEM", "group_list");
    }
    else if (ngrp.equals("查看当前会话")) {
          if (this.app.manager.activeSession.valueC != 0 && ChatManager.members != null) {
            this.app.manager.openSessionActivity(this, "group_list");
          } else {
            AppState.showToast("会话已结束");
          }
    }
    else if (ngrp.equals("退出")) {
        showDialog(12);
    }
    else if (ngrp.equals("关于")) {
        showDialog(18);
    }
    else if (ngrp.equals("登出")) {
        this.app.manager.resetToLogin();
    }
    else if (ngrp.equals("拍照图")) {
	    this.app.manager.openActivityWithExtra(this, "open_camera_form", "take_photo", "open_camera_form");
	}
    else if (ngrp.equals("静音")) {
    	VolumeMuteHelper.getInstance(this).mute();
    	// Stores the mute state that addMenuItems reads: 1 shows item 38 and 0 shows item 37.
    	this.app.manager.spareSlot = 1;
    }
    else if (ngrp.equals("取消静音")) {
    	VolumeMuteHelper.getInstance(this).unmute();
    	this.app.manager.spareSlot = 0;
    }
    else if (ngrp.equals("组建多人会话")) {
    	AppState.pttData.openChat(AppState.currentActivity, "组建多人会话", -1L);
    }
    else if (ngrp.equals("增加会话成员")) {
    	AppState.pttData.openChat(AppState.currentActivity, "组建多人会话", -1L);
    }
    else if (ngrp.equals("唤醒")) {
    	AppState.pttData.openChat(AppState.currentActivity, "唤醒", -1L);
    }
    else if (ngrp.equals("发送图片")) {
    	AppState.pttData.openChat(AppState.currentActivity, "发送图片", -1L);
    }
    else if (ngrp.equals("发送文件")) {
    	AppState.pttData.openChat(AppState.currentActivity, "发送文件", -1L);
    }
    else if (ngrp.equals("发短信")) {
    	AppState.pttData.openChat(AppState.currentActivity, "发短信", -1L);
    }
	else if (ngrp.equals("帮助指引")) {
		this.app.manager.openActivityWithExtra(this, "help_form", "SETTING_ITEM", "group_list");
    }
    else if (ngrp.equals("传输管理")) {
    	this.app.manager.openActivity(this, "public final static String");
    }
    else {
      return false;
    }
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
      case 0:
        // Shown dialogs are reused, so each time id 0 is shown the tracked dialog is refreshed.
        // The previous timer is cancelled and a new 20000L timer is started.
        this.dialog = dialog;
        if (this.countdownTimer != null) {
          this.countdownTimer.cancel();
          this.countdownTimer = null;
        }
        this.countdownTimer = new DelayedCallThread(this.app.manager, this, 20000L, 1);
        break;
      default:
    	// All other ids are refreshed by DialogFactory.updateDialog.
    	DialogFactory.updateDialog(id, dialog, app.manager, this);
        break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Cleared before rebuilding, so the items track the current session and mute state instead of
    // piling up.
    menu.clear();
    addMenuItems(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    this.app.manager.currentScreen = "group_list";
    AppState.currentActivity = this;
    LoginActivity.loginMode = 0;

    // Relogin sync is throttled to at most one UI message (2, 122) per 2000 ms. With lastSyncTime
    // at 9000, a resume at 10500 posts nothing (1500 elapsed). A resume at 11500 posts and moves
    // lastSyncTime to 11500.
    if (LoginActivity.needsRelogin == 1) {
      long now = System.currentTimeMillis();
      if (now - AppState.lastSyncTime > 2000L) {
        AppState.lastSyncTime = now;
        AppState.postUiMessage(AppState.newMessage(2, 122, 0, Integer.valueOf(0)));
      }
    }

    // pendingContactOp.position acts as a step marker. At 0 it moves to 1 and posts message (1,
    // 10202) once. At 4 the progress dialog is shown and a session call goes to the op's user; the
    // op is then nulled, so that step runs once.
    if (AppState.pendingContactOp != null) {
      if (AppState.pendingContactOp.position == 0) {
        AppState.pendingContactOp.position = 1;
        AppState.postUiMessage(AppState.newMessage(1, 10202, 0, Integer.valueOf(0)));
      }

      if (AppState.pendingContactOp.position == 4) {

        showDialog(0);
        SessionRequests.sendSessionCallByType(this.app.manager, AppState.pendingContactOp.getUserId(), (byte)0, (byte)1);
        AppState.lastTickTime = AppState.pendingContactOp.getUserId();
        // Contacts are keyed by the user id as decimal text. A copy of the op's user is stored
        // only when no entry exists, so an existing contact is left untouched.
        if (AppState.findContact(new StringBuilder(String.valueOf(AppState.lastTickTime)).toString()) == null) {
          UserInfo contact = new UserInfo(AppState.pendingContactOp.getUserId());

          UserInfo source = AppState.pendingContactOp.getUser();
          contact.userId = source.userId;
          contact.setName(source.getDisplayName().trim());
          contact.setAvatarIndex(source.getAvatarIndex());
          contact.setOnlineState(source.getOnlineState());
          AppState.putContactEntry(new StringBuilder(String.valueOf(AppState.pendingContactOp.getUserId())).toString(), contact);
        }
        AppState.pendingContactOp = null;
        Md5.logAppTexrt("ItemOpenApp = null app.mgr.ItemOpenApp.runID==4 ");
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The notification status is picked in this order: loginState 1 first, then no active session
    // (valueC 0), and otherwise an active session.
    this.app.manager.resetReconnectCount();

    if (AppState.loginState == 1) {
      this.app.manager.updateNotification(AppState.currentActivity, AppState.currentActivity.getApplicationContext(), AppState.displayName, "未登录");
    }
    else if (this.app.manager.activeSession.valueC == 0) {
      this.app.manager.updateNotification(AppState.currentActivity, AppState.currentActivity.getApplicationContext(), AppState.displayName, "已登录");
    }
    else {
      this.app.manager.updateNotification(AppState.currentActivity, AppState.currentActivity.getApplicationContext(), AppState.displayName, "对讲中");
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dialogs and the timer are released on every stop. reconnectCount is set to 1 here, and
    // onStart resets it through resetReconnectCount.
    releaseDialogs();
    this.app.manager.reconnectCount = 1;
  }
}
