/*
 * Shows a menu of actions for one contact, found by the key in the contact_Item_Menu extra: wake
 * up or one-to-one call, send a picture, and back. loadMenuItems picks the entries from the
 * contact's online state, and bindContactInfo fills the name, status and avatar views; onRefresh
 * reruns both and redraws. Starting a call shows progress dialog 0, which also creates a
 * DelayedCallThread with a 20000 ms delay. cancelCallTimer stops both, and onStop calls it. When
 * the logged-in user's display name is null, or a check throws, the lifecycle methods restart the
 * app and finish.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ContactItemMenuActivity extends ListActivity implements MessageCallback {
   PocApp app;
   /**
    * The labels shown in the list. onListItemClick reads the entry at the tapped position and
    * compares it with these exact strings.
    */
   List menuItems;
   /**
    * Stays null when the extra is missing or blank. loadMenuItems then throws, and the catch in
    * onCreate ends in finishSafely.
    */
   com.velvozo.protocol.UserInfo contact;
   private String contactKey;
   private ContactItemMenuHandler handler;
   /**
    * The waiting dialog and call timer for a pending call. Both are set for dialog 0 and cleared
    * together by cancelCallTimer.
    */
   private Dialog waitDialog;
   private DelayedCallThread callTimer;
   private PowerManager powerManager = null;
   private PowerManager.WakeLock wakeLock = null;
   private TextView nameView = null;
   private TextView statusView = null;
   private ImageView avatarView = null;
   private BaseAdapter adapter;
  
   /**
    * Restarts the app and closes this screen, ignoring any exception, so the method can be called
    * from the catch blocks in the lifecycle methods.
    */
   private void finishSafely() {
      try {
         this.app.restartApp(this);
         this.finish();
      } catch (Exception e) {
         ;
      }

   }
   /**
    * Online state 1 offers wake-up, and any other state offers a one-to-one call. Both lists end
    * with sending a picture and "back".
    */
   private void loadMenuItems() {
      this.menuItems = new ArrayList();
      if(this.contact.getOnlineState() == 1) {
         this.menuItems.add("唤醒");
         this.menuItems.add("发送图片");
         this.menuItems.add("返回");
      } else {
         this.menuItems.add("发起单呼");
         this.menuItems.add("发送图片");
         this.menuItems.add("返回");
      }

   }
   /**
    * Shows the trimmed display name followed by the user id in parentheses; for example, the name
    * " Desk " with id 1001 gives "Desk(1001)". The status text comes from ChatUtils. In online
    * state 1 the icon bitmap goes through ImageUtil.convert; in any other state it is shown as
    * stored.
    */
   private void bindContactInfo() {
      int avatarIndex = this.contact.getAvatarIndex();
      String displayName = this.contact.getDisplayName().trim();
      StringBuilder nameBuilder = new StringBuilder(String.valueOf(displayName));
      String nameText = nameBuilder.append("(").append(this.contact.userId).append(")").toString();
      this.nameView.setText(nameText);
      String statusText = ChatUtils.describeOnlineStatus(this.contact.userId);
      this.statusView.setText(statusText);
      if(this.contact.getOnlineState() == 1) {
         this.avatarView.setImageBitmap(com.velvozo.util.ImageUtil.convert(AppState.getIconBitmap(avatarIndex)));
      } else {
         this.avatarView.setImageBitmap(AppState.getIconBitmap(avatarIndex));
      }

   }
   final void callContact() {
      // The waiting dialog is shown first, so its timer exists before the session call request for
      // this contact is sent.
      this.showDialog(0);
      com.downloader.net.SessionRequests.sendSessionCallByType(this.app.manager, this.contact.userId, (byte)0, (byte)1);
   }
   /**
    * The null checks make calls after the first do nothing until a new dialog and timer are
    * created.
    */
   private void cancelCallTimer() {
      if(this.callTimer != null) {
         this.callTimer.cancel();
         this.callTimer = null;
      }

      if(this.waitDialog != null) {
         this.waitDialog.cancel();
         this.waitDialog = null;
      }

   }
   
   @Override
   public final void onConnected() {
      // Opens the talk screen at tab index 1 and then finishes. Both the back key and the "back"
      // entry leave through this method.
      AppState manager = this.app.manager;
      String tabIndex = String.valueOf(1);
      manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", tabIndex);
      this.finish();
   }
   
   @Override
   public final void onMessage(Message message) {
      this.handler.sendMessage(message);
   }
   
   @Override
   public final void onDisconnected() {
      this.finish();
   }
   
   @Override
   public final void onRefresh() {
      this.bindContactInfo();
      this.loadMenuItems();
      this.adapter.notifyDataSetChanged();
   }
   
   public final void cancelWaiting() {
      this.cancelCallTimer();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // Only a result code of -1 (RESULT_OK) passes the returned intent and this contact's id to
      // handleImageIntent. The request code is not checked.
      if(resultCode == -1) {
         this.app.handleImageIntent(intent, this.contact.userId);
      }

      super.onActivityResult(requestCode, resultCode, intent);
   }
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);

      // All setup runs inside one try block, so any failure, including a missing extras bundle,
      // ends in finishSafely.
      try {
         this.powerManager = (PowerManager)this.getSystemService("power");
         this.wakeLock = this.powerManager.newWakeLock(536870913, this.getClass().getName());
         this.wakeLock.acquire();
         this.app = (PocApp)this.getApplicationContext();
         Bundle extras = this.getIntent().getExtras();
         String key = extras.getString("contact_Item_Menu");
         this.contactKey = key;
         if(key != null && key.trim().length() > 0) {
            this.contact = AppState.findContact(key);
         }

         // The menu entries are loaded before the views exist. bindContactInfo needs the views, so
         // it runs only after the findViewById calls.
         this.loadMenuItems();
         Looper mainLooper = Looper.getMainLooper();
         ContactItemMenuHandler menuHandler = new ContactItemMenuHandler(this, mainLooper);
         this.handler = menuHandler;
         // requestWindowFeature must be called before setContentView, or the platform throws.
         this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
         this.setContentView(R.layout.linkman_menulist);
         this.getWindow().setFeatureInt(7, R.layout.title);
         this.nameView = (TextView)this.findViewById(R.id.name);
         this.statusView = (TextView)this.findViewById(R.id.status);
         this.avatarView = (ImageView)this.findViewById(R.id.img);
         this.bindContactInfo();
         this.app.manager.currentScreen = "CONTACT_MENU_FORM";
         AppState.currentActivity = this;
         this.adapter = new ContactItemMenuAdapter(this, this);
         this.setListAdapter(this.adapter);
         // A null display name on the logged-in user's contact makes the screen restart the app
         // and close.
         if(this.app.manager.userSession.contact.getDisplayName() == null) {
            this.finishSafely();
         }
      } catch (Exception e) {
         this.finishSafely();
      }

   }
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      // Creating dialog 0 also replaces any running call timer with a new 20000 ms one.
      // onPrepareDialog repeats this because the platform reuses a created dialog and calls only
      // onPrepareDialog on later showDialog calls.
      case 0:
         String message = this.getResources().getString(R.string.create_session);
         this.waitDialog = DialogFactory.createProgressDialog(this, message);
         if(this.callTimer != null) {
            this.callTimer.cancel();
            this.callTimer = null;
         }

         this.callTimer = new DelayedCallThread(this.app.manager, this, 20000L, 1);
         dialog = this.waitDialog;
         break;
      case 10:
         dialog = DialogFactory.createGroupDialog(this.app, this, "linkman_list");
         break;
      case 11:
         dialog = DialogFactory.createInviteDialog(this.app, this);
         break;
      case 13:
         dialog = DialogFactory.createLoginErrorDialog(this.app.manager, this);
         break;
      case 14:
         ContactItemDeleteListener endListener = new ContactItemDeleteListener(this);
         ContactItemDismissListener dismissListener = new ContactItemDismissListener(this);
         // Asks whether to end the current session. The OK and cancel actions are in the two
         // listeners.
         dialog = (new AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("您是否要结束当前会话？").setPositiveButton(R.string.alert_dialog_ok, endListener).setNegativeButton(R.string.alert_dialog_cancel, dismissListener).create();
         break;
      case 22:
         WakeRequestListener2 wakeListener = new WakeRequestListener2(this);
         ContactItemCancelListener cancelListener = new ContactItemCancelListener(this);
         AlertDialog.Builder wakeBuilder = (new AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(R.string.wakeup_Info_notsms).setPositiveButton(R.string.wakeup_telnotsms, wakeListener).setNegativeButton(R.string.alert_dialog_cancel, cancelListener);
         dialog = wakeBuilder.create();
         break;
      default:
         dialog = DialogFactory.createDialog(id, this.app.manager, this);
      }

      return dialog;
   }
   @Override
   public void onDestroy() {
      super.onDestroy();
      this.wakeLock.release();// 释放电源锁
   }
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      // Only the first press of the back key leaves, through onConnected, to the talk screen;
      // other keys return false.
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         this.onConnected();
         handled = true;
      }

      return handled;
   }
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // When a session is active (valueC non-zero), starting a one-to-one call first asks through
      // dialog 14; otherwise the call starts at once. Sending a picture goes through
      // PocApp.pickImage, and the result comes back through onActivityResult.
      String item = (String)this.menuItems.get(position);
      if(item.equals("唤醒")) {
         this.showDialog(22);
      } else if(item.equals("发起单呼")) {
         if(this.app.manager.activeSession.valueC != 0L) {
            this.showDialog(14);
         } else {
            this.callContact();
         }
      } else if(item.equals("删除联系人")) {
         this.showDialog(7);
      } else {
         if(item.equals("发送图片")) {
            PocApp.pickImage(AppState.currentActivity);
         } else if(item.equals("发送文件")) {
            this.app.recordSendItem(4, this.contactKey, 0, this.contact.userId);
         } else if(item.equals("打电话")) {
            AppState.dialContact(this, this.contact.userId);
         } else if(item.equals("sms")) {
            AppState manager = this.app.manager;
            String target = "send_sms";
            String extraKey = "SEND_SMS_ITEM";
            String extra = (new StringBuilder(String.valueOf(String.valueOf(this.contact.userId)))).append(";").append("linkman_list").append(";0").toString();
            manager.openActivityWithExtra(this, target, extraKey, extra);
         } else if(item.equals("返回")) {
            this.onConnected();
         }
      }

   }
   @Override
   public void onPrepareDialog(int id, Dialog dialog) {
      switch(id) {
      case 0:
         // waitDialog is pointed at the reused dialog instance so that cancelCallTimer can cancel
         // it.
         this.waitDialog = dialog;
         if(this.callTimer != null) {
            this.callTimer.cancel();
            this.callTimer = null;
         }

         this.callTimer = new DelayedCallThread(this.app.manager, this, 20000L, 1);
         break;
      default:
         AppState manager = this.app.manager;
         DialogFactory.updateDialog(id, dialog, manager, this);
         break;
      }

   }
   //返回后回到这里
   @Override
   public void onResume() {
      super.onResume();

      try {
         // Repeats the display-name check from onCreate, so coming back to this screen after the
         // name has become null also restarts the app.
         if(this.app.manager.userSession.contact.getDisplayName() == null) {
            this.finishSafely();
         }
      } catch (Exception e) {
         this.finishSafely();
      }

   }
   @Override
   public void onStart() {
      super.onStart();

      try {
         this.app.manager.resetReconnectCount();
         if(this.app.manager.userSession.contact.getDisplayName() == null) {
            this.finishSafely();
         }
      } catch (Exception e) {
         this.finishSafely();
      }

   }
   @Override
   public void onStop() {
      super.onStop();
      // Stopping the screen cancels the pending call wait, so leaving it drops both the timer and
      // its dialog.
      this.cancelCallTimer();
      this.app.manager.reconnectCount = 1;
   }
}
