/*
 * Lists the manager's pendingRecords and, on a tap, opens a menu screen for that item, passing the
 * tapped position as text. contactCount follows the list size and is recomputed by onRefresh
 * before the adapter redraws. Options are matched by title (settings, view current session, exit).
 * The back key goes through onConnected, which sends a logout request and restarts the app. A wake
 * lock is held for the screen's whole life, and incoming messages go to a handler on the main
 * looper.
 */
package com.mellefen.ui;

import android.app.Dialog;
import android.app.ListActivity;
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

public class ContactListActivity extends ListActivity implements MessageCallback {
   PocApp app;
   private BaseAdapter adapter;
   private int selectedPosition;
   private ContactListHandler handler;
   private PowerManager powerManager = null;
   private PowerManager.WakeLock wakeLock = null;
   /**
    * Cached size of pendingRecords. It is set only in onCreate and onRefresh, so it can be out of
    * date until the next refresh.
    */
   int contactCount = 0;
   private ImageView menuButton = null;
   private ImageView backButton = null;
   
   @Override
   public final void onConnected() {
      this.app.manager.sendLogoutRequest();
      this.app.restartApp(this);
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
      // The count is updated before the adapter is notified, so the redraw uses the new size.
      this.contactCount = this.app.manager.pendingRecords.size();
      this.adapter.notifyDataSetChanged();
   }
   
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.powerManager = (PowerManager)this.getSystemService("power");
      this.wakeLock = this.powerManager.newWakeLock(536870913, this.getClass().getName());
      // Held until onDestroy releases it.
      this.wakeLock.acquire();
      this.app = (PocApp)this.getApplicationContext();
      Looper mainLooper = Looper.getMainLooper();
      this.handler = new ContactListHandler(this, mainLooper);
      this.setContentView(R.layout.linkman_list);
      this.app.manager.currentScreen = "contact_list";
      AppState.currentActivity = this;
      this.contactCount = this.app.manager.pendingRecords.size();
      ContactListAdapter2 listAdapter = new ContactListAdapter2(this, this, this.app);
      this.adapter = listAdapter;
      this.setListAdapter(this.adapter);
      this.menuButton = (ImageView)this.findViewById(R.id.menu_btn);
      this.backButton = (ImageView)this.findViewById(R.id.back_btn);
      ContactListMenuListener menuListener = new ContactListMenuListener(this);
      this.menuButton.setOnClickListener(menuListener);
      ContactListDialogClickListener backListener = new ContactListDialogClickListener(this);
      this.backButton.setOnClickListener(backListener);
   }
   
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 10:
         dialog = DialogFactory.createGroupDialog(this.app, this, "linkman_list");
         break;
      case 11:
         dialog = DialogFactory.createInviteDialog(this.app, this);
         break;
      case 12:
         dialog = DialogFactory.createExitConfirmDialog(this, "linkman_list");
         break;
      case 13:
         dialog = DialogFactory.createLoginErrorDialog(this.app.manager, this);
         break;
      default:
         dialog = DialogFactory.createDialog(id, this.app.manager, this);
      }
   
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // Items 4 and 12 are always added; item 28 is inserted between them only while valueC is
      // non-zero.
      if(this.app.manager.activeSession.valueC == 0L) {
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 4);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 12);
      } else {
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 4);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 28);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 12);
      }

      return true;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.wakeLock.release();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         // The back key logs out and restarts the app rather than just closing this screen.
         this.onConnected();
         handled = true;
      }

      return handled;
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // The row position is sent as a string under MAN_LIST_ITEM; for example, tapping the third
      // row sends "2".
      this.selectedPosition = position;
      AppState manager = this.app.manager;
      String positionText = String.valueOf(this.selectedPosition);
      manager.openActivityWithExtra(this, "contact_menu", "MAN_LIST_ITEM", positionText);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      String title = item.getTitle().toString();
      if(title.equals("设置")) {
         AppState manager = this.app.manager;
         manager.openActivityWithExtra(this, "setting", "SETTING_ITEM", "contact_list");
      } else if(title.equals("查看当前会话")) {
         // Opens the session screen only when valueC is non-zero and ChatManager.members is set;
         // otherwise it shows a toast saying the session has ended.
         if(this.app.manager.activeSession.valueC != 0L && com.velvozo.protocol.ChatManager.members != null) {
            this.app.manager.openSessionActivity(this, "contact_list");
         } else {
            AppState.showToast("会话已结束");
         }
      } else if(title.equals("退出")) {
         this.showDialog(12);
      } else {
         handled = false;
      }

      return handled;
   }

   @Override
   public void onPrepareDialog(int id, Dialog dialog) {
      AppState manager = this.app.manager;
      DialogFactory.updateDialog(id, dialog, manager, this);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // The menu from onCreateOptionsMenu is not rebuilt here. Instead,
      // MessageUtils.removeSessionMenuItem receives the current valueC before each display.
      com.velvozo.protocol.MessageUtils.removeSessionMenuItem(menu, this.app.manager.activeSession.valueC);
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Registers this screen again as the current one in the manager and AppState on each resume.
      this.app.manager.currentScreen = "contact_list";
      AppState.currentActivity = this;
   }

   @Override
   public void onStart() {//onCreate后调用.已经初始化.
      super.onStart();
      this.app.manager.resetReconnectCount();
   }

   @Override
   public void onStop() {
      super.onStop();
      // Sets reconnectCount to 1 while the screen is stopped; onStart resets it through
      // resetReconnectCount.
      this.app.manager.reconnectCount = 1;
   }
}
