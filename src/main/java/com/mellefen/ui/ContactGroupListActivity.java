/*
 * Shows one level of a contact tree held by the app's manager as a list, and lets the user open a
 * group, go back to its parent, or open a menu for one contact. The manager field treeKey selects
 * the node being shown. refreshGroups turns that key into group, itemCount and groupName, and
 * onRefresh reruns it and then tells the adapter to redraw. Item clicks and the back key change
 * treeKey and then call onRefresh. The options menu and numbered dialogs lead to settings, the
 * session screens, about, logout and exit. A wake lock is held from onCreate until onDestroy, and
 * messages from the callback interface are passed to a handler on the main looper.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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

public class ContactGroupListActivity extends ListActivity implements MessageCallback {
   PocApp app;
   /**
    * The last tapped node that is not of type 0. openContactMenu reads its name, so it must be set
    * before that call.
    */
   private com.velvozo.protocol.ContactNode selectedItem;
   /**
    * The node being shown. refreshGroups sets it to the node that matches treeKey, or to the tree
    * root when no node matches. It is left unchanged when the tree is null.
    */
   com.velvozo.protocol.ContactNode group;
   private BaseAdapter adapter;
   private ContactGroupHandler handler;
   /**
    * The title of the current node. It is empty at the root and when there is no tree.
    */
   String groupName;
   private PowerManager powerManager = null;
   private PowerManager.WakeLock wakeLock = null;
   /**
    * The number of list rows: the current node's children, plus one leading "up" row when the node
    * is not the root. For example, a subgroup with 3 children gives 4.
    */
   int itemCount = 0;
   private ImageView menuButton = null;
   private ImageView backButton = null;
   /**
    * Fills the options menu from the active session. When flagB is 6, item 48 is added only if
    * startValue equals the logged-in user's id; for any other flagB, item 40 is added. Items 4, 2
    * and 7 then follow in both branches, and 12 comes last. Item 28 is inserted before 12 only
    * when valueC is non-zero.
    */
   private void buildMenu(Menu menu) {
      if(this.app.manager.activeSession.valueC == 0L) {
         if(this.app.manager.activeSession.flagB == 6) {
            if(this.app.manager.activeSession.startValue == this.app.manager.userSession.contact.userId) {
               com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 48);
            }
         } else {
            com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 40);
         }

         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 4);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 2);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 7);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 12);
      } else {
         if(this.app.manager.activeSession.flagB == 6) {
            if(this.app.manager.activeSession.startValue == this.app.manager.userSession.contact.userId) {
               com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 48);
            }
         } else {
            com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 40);
         }

         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 4);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 2);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 7);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 28);
         com.velvozo.protocol.MessageUtils.addMainMenuItem(menu, 12);
      }

   }

   public static String buildAboutText() {
      String text0 = "";
      String text1 = (new StringBuilder(String.valueOf(text0))).append("烽信：\n").toString();
      String text2 = (new StringBuilder(String.valueOf(text1))).append("客服邮箱：service@support.example\n").toString();
      String text3 = (new StringBuilder(String.valueOf(text2))).append("客服QQ：123456789\n").toString();
      String text4 = (new StringBuilder(String.valueOf(text3))).append("客服电话：000 000 0000\n").toString();
      String text5 = (new StringBuilder(String.valueOf(text4))).append("\n").toString();
      String text6 = (new StringBuilder(String.valueOf(text5))).append(AppState.pocApp.getResources().getString(R.string.app_name)).toString();
      String text7 = (new StringBuilder(String.valueOf(text6))).append(".V").toString();
      String text8 = (new StringBuilder(String.valueOf(text7))).append(AppState.pocApp.manager.userSession.url).toString();
      String text9 = (new StringBuilder(String.valueOf(text8))).append("版本").toString();
      String text10 = (new StringBuilder(String.valueOf(text9))).append(AppState.pocApp.manager.userSession.releaseDate).toString();
      String text11 = (new StringBuilder(String.valueOf(text10))).append("(000)").toString();
      return (new StringBuilder(String.valueOf(text11))).append(" Example Soft @2009-2012 版权所有\n").toString();
   }

   private void refreshGroups() {
      if(this.app.manager.contactTree != null) {
         // If findNode returns null for a stale key, the code falls back to the root, so the top
         // level is shown and the lookup does not fail.
         this.group = this.app.manager.contactTree.findNode(this.app.manager.treeKey);
         if(this.group == null) {
            this.group = this.app.manager.contactTree;
         }

         this.itemCount = this.group.children.size();
         // The node is compared with the root by name. Any other node gets one extra leading row
         // for moving up. For example, a root with 5 children gives itemCount 5 and an empty
         // groupName, while a subgroup with 5 children gives 6 and its own title.
         if(!this.group.getName().equals(this.app.manager.contactTree.getName())) {
            ++this.itemCount;
            this.groupName = this.group.getTitle();
         } else {
            this.groupName = "";
         }
      } else {
         this.itemCount = 0;
         this.groupName = "";
      }

   }
   /**
    * Opens the contact menu screen and passes the node's name as the contact_Item_Menu extra. It
    * does nothing when that name equals the logged-in user's id as text, so tapping your own entry
    * has no effect.
    */
   private void openContactMenu() {
      if(!this.selectedItem.getName().equals((new StringBuilder(String.valueOf(this.app.manager.userSession.contact.userId))).toString())) {
         this.app.manager.openActivityWithExtra(this, "CONTACT_MENU_FORM", "contact_Item_Menu", this.selectedItem.getName());
      }
   }
   
   @Override
   public final void onConnected() {
      // This callback ends the session: it sends a logout request, restarts the app from this
      // screen and then finishes the screen.
      this.app.manager.sendLogoutRequest();
      this.app.restartApp(this);
      this.finish();
   }
   
   @Override
   public final void onMessage(Message message) {
      // Sends each message to the handler built on the main looper, so the message is processed on
      // the UI thread whichever thread calls in.
      this.handler.sendMessage(message);
   }
   
   @Override
   public final void onDisconnected() {
      this.finish();
   }
   
   @Override
   public final void onRefresh() {
      // Group state is recomputed before the adapter is notified, so the redraw uses the new node
      // and row count.
      this.refreshGroups();
      this.adapter.notifyDataSetChanged();
   }
   
   /**
    * Sets treeKey to the current node's parent path and redraws. If there is no tree, or treeKey
    * already equals the root's name, it opens the exit confirmation dialog 12 instead.
    */
   public final void navigateUp() {
      if(this.app.manager.contactTree != null && !this.app.manager.treeKey.equals(this.app.manager.contactTree.getName())) {
         this.app.manager.treeKey = this.group.getParentPath();
         this.onRefresh();
      } else {
         this.showDialog(12);
      }
   
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.powerManager = (PowerManager)this.getSystemService("power");
      // The wake lock is tagged with the class name and stays held until onDestroy releases it.
      this.wakeLock = this.powerManager.newWakeLock(536870913, this.getClass().getName());
      this.wakeLock.acquire();
      this.app = (PocApp)this.getApplicationContext();
      Looper mainLooper = Looper.getMainLooper();
      this.handler = new ContactGroupHandler(this, mainLooper);
      this.setContentView(R.layout.linkman_list);
      this.app.manager.currentScreen = "contact_group_list";
      AppState.currentActivity = this;
      // The group fields are filled before the adapter is created and attached, so they already
      // reflect treeKey when the list first lays out.
      this.refreshGroups();
      ContactGroupAdapter groupAdapter = new ContactGroupAdapter(this, this, this.app);
      this.adapter = groupAdapter;
      this.setListAdapter(this.adapter);
      this.menuButton = (ImageView)this.findViewById(R.id.menu_btn);
      this.backButton = (ImageView)this.findViewById(R.id.back_btn);
      View.OnClickListener menuListener = new ContactGroupMenuClickListener(this);
      this.menuButton.setOnClickListener(menuListener);
      View.OnClickListener backListener = new ContactGroupClickListener(this);
      this.backButton.setOnClickListener(backListener);
      AppState manager = this.app.manager;
      manager.reconnecting = true;
   }

   /**
    * Builds dialogs by id. DialogFactory supplies the group, invite, exit confirmation, login
    * error and update dialogs. Id 18 is the about box with a cancel button. Id 28 is a prompt
    * whose OK and cancel buttons go to the logout and dismiss listeners. Any other id falls back
    * to DialogFactory.createDialog.
    */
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
      case 18:
			String aboutText = buildAboutText();
			ContactGroupCloseListener closeListener = new ContactGroupCloseListener(this);
			AlertDialog.Builder aboutBuilder = (new AlertDialog.Builder(this)).setIcon(R.drawable.about).setTitle(R.string.about).setMessage(aboutText).setNegativeButton(R.string.alert_dialog_cancel, closeListener);
			dialog = aboutBuilder.create();
         break;
      case 21:
         // Passes LoginActivity.pendingItem, a static value shared with the login screen.
         dialog = DialogFactory.createUpdateDialog(this.app.manager, this, LoginActivity.pendingItem);
         break;
      case 28:
			ContactGroupLogoutListener logoutListener = new ContactGroupLogoutListener(this);
			ContactGroupDismissListener dismissListener = new ContactGroupDismissListener(this);
			AlertDialog.Builder promptBuilder = (new AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("你要").setPositiveButton(R.string.alert_dialog_ok, logoutListener).setNegativeButton(R.string.alert_dialog_cancel, dismissListener);
			dialog = promptBuilder.create();
         break;
      default:
         dialog = DialogFactory.createDialog(id, this.app.manager, this);
      }

      return dialog;
   }
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      this.buildMenu(menu);
      return true;
   }
   @Override
   public void onDestroy() {
      super.onDestroy();
      this.wakeLock.release();// 释放电源锁
   }
   
   /**
    * The back key is always consumed, but only the first press (repeat count 0) moves up, so
    * holding the key climbs one level rather than many. Other keys return false without calling
    * super.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         if(event.getRepeatCount() == 0) {
            this.navigateUp();
         }

         handled = true;
      }

      return handled;
   }
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // At the root, list positions map directly to children. Below the root, row 0 is the "up"
      // row and row n is child n-1; for example, tapping position 3 in a subgroup picks child 2. A
      // node of type 0 becomes the new treeKey and the list redraws. Any other node is stored as
      // selectedItem and opens the contact menu.
      if(this.group.getName().equals(this.app.manager.contactTree.getName())) {
         com.velvozo.protocol.ContactNode node = (com.velvozo.protocol.ContactNode)this.group.children.get(position);
         if(node.getType() == 0) {
            this.app.manager.treeKey = node.getName();
            this.onRefresh();
         } else {
            this.selectedItem = node;
            this.openContactMenu();
         }
      } else if(position == 0) {
         this.app.manager.treeKey = this.group.getParentPath();
         this.onRefresh();
      } else {
         // the first row is the "up" entry, so children are shifted by one
         com.velvozo.protocol.ContactNode node = (com.velvozo.protocol.ContactNode)this.group.children.get(position - 1);
         if(node.getType() == 0) {
            this.app.manager.treeKey = node.getName();
            this.onRefresh();
         } else {
            this.selectedItem = node;
            this.openContactMenu();
         }
      }

   }
   /**
    * Chooses the action by comparing the item's title text, so a change to a menu title must also
    * be made in these comparisons. An unknown title returns false.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      String title = item.getTitle().toString();
      if(title.equals("设置")) {
         AppState manager = this.app.manager;
         manager.openActivityWithExtra(this, "setting", "SETTING_ITEM", "contact_group_list");
      } else if(title.equals("查看当前会话")) {
         // Opens the session screen only when valueC is non-zero and ChatManager.members is set;
         // otherwise it shows a toast saying the session has ended.
         if(this.app.manager.activeSession.valueC != 0L && com.velvozo.protocol.ChatManager.members != null) {
            this.app.manager.openSessionActivity(this, "contact_group_list");
         } else {
            AppState.showToast("会话已结束");
         }
      } else if(title.equals("组建多人会话")) {
         // The build-session and add-member items both clear the shared session lists and open the
         // multi-user screen with tab index 1.
         AppState.clearSessionLists();
         AppState manager = this.app.manager;
         String tabIndex = String.valueOf(1);
         manager.openActivityWithExtra(this, "multiuser_session_activity", "MUL_SESSION_ITEM", tabIndex);
      } else if(title.equals("增加会话成员")) {
         AppState.clearSessionLists();
         AppState manager = this.app.manager;
         String tabIndex = String.valueOf(1);
         manager.openActivityWithExtra(this, "multiuser_session_activity", "MUL_SESSION_ITEM", tabIndex);
      } else if(title.equals("关于")) {
         this.showDialog(18);
      } else if(title.equals("登出")) {
         this.app.manager.resetToLogin();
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
   }//执行onCreateOptionsMenu后系统显示菜单前回调

   /**
    * Rebuilds the menu before each display, so the items follow the session state, which can
    * change after onCreateOptionsMenu has run.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      menu.clear();// 清除内容防止重复显示
      this.buildMenu(menu);
      return super.onPrepareOptionsMenu(menu);
   }
   @Override
   public void onResume() {
      super.onResume();
      this.app.manager.currentScreen = "contact_list";
      AppState.currentActivity = this;
      // While LoginActivity.needsRelogin is 1, a UI message is posted at most once every 2000 ms,
      // using lastSyncTime as the shared limit. For example, if a resume at t=10000 posts, a
      // resume at t=11500 does not and one at t=12100 does.
      if(LoginActivity.needsRelogin == 1) {
         long now = System.currentTimeMillis();
         if(now - AppState.lastSyncTime > 2000L) {
            AppState.lastSyncTime = now;
            AppState.postUiMessage(AppState.newMessage(2, 122, 0, Integer.valueOf(0)));
         }
      }

      // spareCounter works as a one-time latch. The first resume sets it to 1 and sends the
      // request, and later resumes skip it. Because the latch is set before the connection check,
      // a request skipped while the connection is down is not retried here.
      if(AppState.spareCounter == 0) {
         AppState.spareCounter = 1;
         AppState manager = this.app.manager;
         com.velvozo.protocol.NamedBytes packet = new com.velvozo.protocol.NamedBytes();
         com.velvozo.protocol.SendGpsRequest request = new com.velvozo.protocol.SendGpsRequest();
         try {
            if(manager.serverConnection != null && manager.serverConnection.isConnected()) {
               // The packet is labelled with the request's signal type as a string.
               packet.label = String.valueOf(request.header.sigType);
               // The request body is built for the logged-in user's id. A ProtocolException from
               // building or queueing is logged and printed, not rethrown.
               packet.data = request.buildRequest(manager.userSession.contact.userId);
               manager.serverConnection.enqueue(packet);
            }
         } catch (com.velvozo.protocol.ProtocolException e) {
            com.velvozo.log.Logger.log(1, "ERROR", "doGetUserRelation exception = " + e.getMessage());
            e.printStackTrace();
         }
      }

   }
   @Override
   public void onStart() {
      super.onStart();
      // Resets the reconnect counter, then sets the notification status. loginState 1 gives "not
      // logged in"; otherwise a valueC of 0 gives "logged in" and a non-zero valueC gives
      // "talking".
      this.app.manager.resetReconnectCount();
      if(AppState.loginState == 1) {
         AppState manager = this.app.manager;
         Activity activity = AppState.currentActivity;
         Activity current = AppState.currentActivity;
         // The context comes from AppState.currentActivity rather than this, so a screen must
         // already be registered there; onCreate registers this one.
         Context context = current.getApplicationContext();
         String displayName = AppState.displayName;
         manager.updateNotification(activity, context, displayName, "未登录");
      } else if(this.app.manager.activeSession.valueC == 0L) {
         AppState manager = this.app.manager;
         Activity activity = AppState.currentActivity;
         Activity current = AppState.currentActivity;
         Context context = current.getApplicationContext();
         String displayName = AppState.displayName;
         manager.updateNotification(activity, context, displayName, "已登录");
      } else {
         AppState manager = this.app.manager;
         Activity activity = AppState.currentActivity;
         Activity current = AppState.currentActivity;
         Context context = current.getApplicationContext();
         String displayName = AppState.displayName;
         manager.updateNotification(activity, context, displayName, "对讲中");
      }

   }
   @Override
   public void onStop() {
      super.onStop();
      // Sets reconnectCount to 1 while the screen is stopped; onStart resets it again through
      // resetReconnectCount.
      this.app.manager.reconnectCount = 1;
   }
}
