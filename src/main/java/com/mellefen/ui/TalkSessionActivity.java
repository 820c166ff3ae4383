/*
 * Runs one chat and talk session screen. onCreate reads the session id, type and name from the
 * intent, binds the message list, input bar, sliding drawer grid and title buttons, and onRefresh
 * redraws them from shared app state. Push-to-talk uses static shared fields: requestSpeak sends a
 * token request, handleSpeakResult (reached via onMessage and the main-looper handler) stores
 * speakToken and starts recording, and releaseSpeak returns the token and resets talkState and
 * tokenPending. Most lifecycle, dialog and menu callbacks call releaseSpeak first, so a held token
 * is given back whenever the screen changes. A session is treated as live here when the group
 * found for the app's active session has this recordList's id and type; that test decides which
 * buttons are enabled, the menu entries, the title suffix and what the dial button does.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.velvozo.audio.PromptDispatcher;
import com.velvozo.audio.RecordThread;
import com.velvozo.log.Logger;
import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ByteHolder;
import com.velvozo.protocol.CallRecordStore;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.GetTokenRequestBuilder;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.LocalFileRecord;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.ReceiptRecord;
import com.velvozo.protocol.RecordList;
import com.velvozo.protocol.SessionCallRequest2;
import com.velvozo.util.DateUtil;
import com.velvozo.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class TalkSessionActivity extends ListActivity implements MessageCallback {

  private Button dialogButton;

  private Button sendButton;

  private Button modeButton;

  private LinearLayout talkView;
  /**
   * Filled in onResume with 30 consecutive resource ids and indexed by grid position when the face
   * grid is shown.
   */
  int[] faceIds;

  EditText contentInput;

  Button speakButton;

  private SlidingDrawer drawer;

  GridView faceGrid;

  private ImageView telButton;

  private ImageView backButton;

  /**
   * talkState holds one of STATE_IDLE, STATE_REQUESTING or STATE_TALKING; onKeyDown uses it to
   * choose between requesting and releasing.
   */
  public static int STATE_IDLE = 0;

  private static int STATE_REQUESTING = 1;

  public static int STATE_TALKING = 2;

  private PowerManager powerManager = null;

  private PowerManager.WakeLock wakeLock = null;

  /**
   * Set when a speak grant makes this user the speaker; talkTick is reset at the same moment.
   */
  private long talkStartTime;

  private long talkTick = 0L;

  /**
   * Assigned in onCreate only when the intent extra has at least three fields; most methods
   * dereference it without a null check.
   */
  RecordList recordList = null;

  private Dialog currentDialog;

  /**
   * Timeout thread armed each time the progress dialog (id 0) is created or re-shown;
   * releaseDialogs cancels it together with currentDialog.
   */
  private DelayedCallThread dialogTask;

  long sessionId;

  /**
   * Static so the static speak methods can reach it; it holds the receiptTime of the last grant
   * and is sent back with every token release.
   */
  public static long speakToken;

  TextView titleView;

  /**
   * Static and assigned in onCreate; every static method here reads app.manager, so none may run
   * before an instance is created.
   */
  static PocApp app;

  int messageCount;
  private BaseAdapter adapter;

  /**
   * Mirrors the drawer's open state so toggleDrawer knows which way to switch.
   */
  boolean drawerOpen = false;

  ImageView ivView = null;

  int[] tabIcons = { R.drawable.menu_about, R.drawable.about, R.drawable.chat, };

  /**
   * Filled with the three image-source choices just before the image-source dialog is built.
   */
  String[] pickItems;

  /**
   * -1 while the drawer shows the menu grid, 0 while it shows faces.
   */
  int gridMode = -1;

  /**
   * Compared with messageCount in onRefresh so the list scrolls to the bottom only when the count
   * changes.
   */
  private int lastMessageCount;

  /**
   * Six labels when this session is live here, five otherwise; onGridItemClick dispatches on label
   * text rather than position because the two layouts differ.
   */
  String[] menuLabels;

  private int[] menuIcons;

  private boolean initialized;

  int sessionType;
  String sessionName;
  public String sessionItem;
  InputMethodManager inputMethodManager = null;

  /**
   * 0 makes grid clicks insert a face into the input; any other value makes them run menu entries.
   */
  int panelMode = -1;

  public int selectedPosition = -1;

  List members;
  private TalkSessionHandler handler;

  /**
   * Time of the last accepted speak request, read and updated by throttleOk.
   */
  private long lastRequestTime;

  private long maxWaitSeconds = 120;

  /**
   * Cleared by buildTitle when no title can be found; onDialClick then refuses to act.
   */
  private boolean sessionKnown = true;
  private DelayedCallThread countdownTask;

  /**
   * Taken from AppState.callMode == 1; while true, requesting or starting to speak is refused.
   */
  public static boolean inCall = false;

  public static int talkState = 0;

  /**
   * Set when a token request goes out and cleared only by releaseSpeak; while set, a new request
   * shows a "too frequent" toast.
   */
  public static boolean tokenPending = false;

  /**
   * Draws a white (-1 is the ARGB colour int 0xFFFFFFFF) rectangle with 5-pixel corner radii over
   * the whole area of a new transparent bitmap of the given size.
   */
  static Bitmap createRoundedBitmap(int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    RectF rect = new RectF();
    rect.left = 0.0F;
    rect.top = 0.0F;
    rect.right = width;
    rect.bottom = height;
    Paint paint = new Paint();
    paint.setColor(-1);
    canvas.drawRoundRect(rect, 5.0F, 5.0F, paint);
    canvas.save(31);
    canvas.restore();
    return bitmap;
  }

  /**
   * Removes every tag whose name does not start with br or img, then trims; for example
   * "<b>hi</b><br/>" becomes "hi<br/>". The lookahead tests only the prefix, so a tag such as
   * "<bra>" is kept too.
   */
  public static String stripTags(String aHtml) {
    return aHtml.replaceAll("<(?!br|img)[^>]+>", "").trim();
  }

  public static long lastSpeakTime = 0L;

  /**
   * Stores the speaker id as the active session's timestamp, which other methods compare with the
   * own user id to mean "this user holds the token". Any other id is stored at once; the own id is
   * stored only while tokenPending is set, so a grant that arrives after a release does not mark
   * this user as speaker.
   */
  private static void setCurrentSpeaker(long aPeer) {
    if (aPeer != app.manager.userSession.contact.userId) {
      app.manager.activeSession.setTimestamp(aPeer);
    } else {
      if (tokenPending) {
        app.manager.activeSession.setTimestamp(aPeer);
      }
    }
  }

  /**
   * Always closes the drawer and adds item 55. When this session is live here it releases any held
   * token and adds items by flagB: 50 only for flagB 6 when this user started the session, 42 and
   * 51 for flagB 2, then 45 in every case. When no session is active, only type-6 screens get 45.
   */
  private void updateOptionsMenu(Menu aMenu) {
    setDrawerOpen(false);
    MessageUtils.addMainMenuItem(aMenu, 55);
    if (app.manager.activeSession.valueC != 0L) {
      RecordList ls = AppState.pttData
          .findGroupFor(app.manager.activeSession);
      if ((ls.getId() == this.recordList.getId())
          && (ls.getType() == this.recordList.getType())) {
        TalkSessionActivity.releaseSpeak();
        if (app.manager.activeSession.flagB == 6) {
          if (app.manager.activeSession.startValue == app.manager.userSession.contact.userId) {
            MessageUtils.addMainMenuItem(aMenu, 50);
          }
        } else if (app.manager.activeSession.flagB == 2) {
          MessageUtils.addMainMenuItem(aMenu, 42);
          MessageUtils.addMainMenuItem(aMenu, 51);
        }

        MessageUtils.addMainMenuItem(aMenu, 45);
      }
    } else if (sessionType == 6) {
      MessageUtils.addMainMenuItem(aMenu, 45);
    }
  }

  static void closeDrawer(TalkSessionActivity activity) {
    activity.setDrawerOpen(false);
  }

  /**
   * Called by the grid listener. In face mode it appends an <img> whose src is the face's resource
   * id, resolved by TalkSessionImageGetter; otherwise the tapped label selects the action. Any
   * exception closes the drawer.
   */
  static void onGridItemClick(TalkSessionActivity activity, int position) {
    if (activity.panelMode == 0) {
      TalkSessionImageGetter imageGetter = new TalkSessionImageGetter(activity);
      Spanned spanned = Html.fromHtml("<img src='" + activity.faceIds[position] + "'/>",
          imageGetter, null);
      activity.contentInput.getText().append(spanned);
    } else {
      try {
        String label = activity.menuLabels[position];
        activity.recordList.setCount(0);
        AppState.pttData.clearUnread(activity.sessionId, activity.sessionType);
        // Switches the input to text mode (sessionState 2) before replacing the drawer's menu grid
        // with an 8-column face grid.
        if (label.equals("发送表情")) {
          AppState.sessionState = 2;
          activity.updateModeUi();
          activity.panelMode = 0;
          activity.gridMode = 0;
          SessionGridAdapter faceAdapter = new SessionGridAdapter(activity,
              activity, null, activity.faceIds);
          activity.faceGrid.setVisibility(View.VISIBLE);
          activity.faceGrid.setNumColumns(8);
          activity.faceGrid.setAdapter(faceAdapter);
        } else if (label.equals("发送图片")) {
          // A multi-party session (type 6) may only send once its id equals the active session's
          // valueC; otherwise the user is told to create the session first.
          if ((activity.recordList.getType() == 6)
              && (activity.recordList.getId() != app.manager.activeSession.valueC)) {
            AppState.showToast("请先创建会话");
          } else {
            activity.pickItems = new String[] { "拍照", "从相册选择", "取消" };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.about);
            builder.setTitle("选择功能");
            builder.setAdapter(new TalkSessionAdapter(activity),
                new TalkSessionAttachListener(activity));
            builder.create().show();
          }
        } else if (label.equals("发送文件")) {
          if (activity.recordList.getType() == 0) {
            // The extra has the form "16;sessionId;sessionType"; types 0 and 2 send directly,
            // while type 6 passes the same test as image sending.
            app.manager.openActivityWithExtra(AppState.currentActivity,
                "file_send", "File_SEND_ITEM",
                "16;" + activity.sessionId + ";" + activity.sessionType);
          } else if (activity.recordList.getType() == 2) {
            app.manager.openActivityWithExtra(AppState.currentActivity,
                "file_send", "File_SEND_ITEM",
                "16;" + activity.sessionId + ";" + activity.sessionType);
          } else if (activity.recordList.getType() == 6) {
            if (activity.recordList.getId() == app.manager.activeSession.valueC) {
              app.manager.openActivityWithExtra(AppState.currentActivity,
                  "file_send", "File_SEND_ITEM",
                  "16;" + activity.sessionId + ";" + activity.sessionType);
            } else {
              AppState.showToast("请先创建会话");
            }
          }
        } else if (label.equals("查看群组")) {
          app.manager.openActivityWithExtra(activity, "talk",
              "TALK_TAB_INDEX", String.valueOf(0));
        } else if (label.equals("查看联系人")) {
          app.manager.openActivityWithExtra(activity, "talk",
              "TALK_TAB_INDEX", String.valueOf(1));
        } else if (label.equals("查看记录")) {
          app.manager.openActivityWithExtra(activity, "talk",
              "TALK_TAB_INDEX", String.valueOf(2));
        }
      } catch (Exception e) {
        activity.setDrawerOpen(false);
        e.printStackTrace();
      }
    }
  }

  /**
   * Opening always rebuilds a 3-column menu grid from menuLabels and menuIcons and reattaches the
   * click listener, so a face grid left from earlier is replaced. Closing also hides the drawer
   * with GONE.
   */
  private void setDrawerOpen(boolean isOpen) {
    if (isOpen) {
      drawerOpen = true;
      drawer.open();
      drawer.setVisibility(View.VISIBLE);
      SessionGridAdapter ga = new SessionGridAdapter(this, this,
          menuLabels, menuIcons);
      faceGrid.setNumColumns(3);
      faceGrid.setAdapter(ga);
      faceGrid.setOnItemClickListener(new TalkSessionItemClickListener(this));

    } else {
      drawerOpen = false;
      drawer.close();
      drawer.setVisibility(View.GONE);
    }
  }

  /**
   * Dispatches on the menu item's title text. It first clears unread counts and releases any held
   * token, swallows every exception and always returns false.
   */
  private boolean handleMenuItem(String cmdStr) {
    recordList.setCount(0);
    AppState.pttData.clearUnread(sessionId, sessionType);
    releaseSpeak();
    try {
      if (cmdStr.equals("邀请其他组友")) {
        GroupTalkActivity.mode = 1;
        app.manager.openActivityWithExtra(AppState.currentActivity,
            "group_talk_choose_form", "GROUP_TALK_CHOOSE_FORM_ITEM",
            app.manager.activeSession.valueB + "");
      } else if (cmdStr.equals("邀请新成员")) {
        AppState.clearSessionLists();
        AppState.pttData.openChat(AppState.currentActivity, "组建多人会话",
            -1L);

      } else if (cmdStr.equals("邀请在线组友")) {
        AppState manager = app.manager;
        long activeId = app.manager.activeSession.valueC;
        long targetId = app.manager.activeSession.valueB;
        NamedBytes packet = new NamedBytes();
        SessionCallRequest2 request = new SessionCallRequest2();
        // send the invitation only while connected to the server
        try {
          // The toast below is shown even when no packet was queued because there is no
          // connection.
          if ((manager.serverConnection != null) && manager.serverConnection.isConnected()) {
            packet.label = String.valueOf(request.packet.sigType);
            packet.data = request.buildSessionCall(manager.userSession.contact.userId,
                activeId, targetId);
            manager.serverConnection.enqueue(packet);
          }
        } catch (ProtocolException e) {
          Logger.log(1, "ERROR", "doSessionCall exception = " + e.getMessage());
          e.printStackTrace();
        }
        AppState.showToast("请求已发出");

      } else if (cmdStr.equals("查看会话成员")) {
        RecordList ls;
        // ls is assigned only when valueC is non-zero; short-circuit evaluation makes sure it is
        // set before ls.getType() is read. A type-6 session that is not the active one gets a
        // dialog listing its stored members, and every other case opens the user form.
        if ((recordList.getType() == 6)
            && (recordList.getId() != app.manager.activeSession.valueB)
            && ((app.manager.activeSession.valueC == 0L)
                || ((ls = AppState.pttData
                    .findGroupFor(app.manager.activeSession))
                    .getId() != this.recordList.getId())
                || (ls.getType() != this.recordList.getType()))) {
          members = CallRecordStore.loadRecords(app, recordList.getId());
          AlertDialog.Builder builder = new AlertDialog.Builder(
              this);
          builder.setIcon(R.drawable.about);
          builder.setTitle("会话成员");
          builder.setAdapter(new SessionMemberAdapter(this, this),
              new TalkSessionNoopClickListener(this));
          AlertDialog dlg = builder.create();
          dlg.show();
          return false;
        }
        app.manager.openActivityWithExtra(AppState.currentActivity,
            "TALK_USER_FORM", null, "");
      } else if (cmdStr.equals("清除聊天记录")) {
        clearChatHistory();
      }
    } catch (Exception localException) {
    }
    return false;
  }

  /**
   * Sends the file at filePath. For a multi-party session it is sent separately, as type 0, to
   * each stored member except this user; otherwise one send goes to the session id and type.
   * Member ids are stored as strings, so a non-numeric entry throws NumberFormatException.
   */
  private void sendTextToSession(String filePath) {
    if (recordList.getType() == 6) {
      members = CallRecordStore.loadRecords(app, recordList
          .getId());
      if (members != null) {
        for (int i = 0; i < members.size(); i++) {
          long peerId = Long
              .parseLong((String) members.get(i));
          if (peerId != app.manager.userSession.contact.userId) {
            SessionRequests.sendMessage(app.manager, filePath,
                peerId, 0);
          }
        }
      }
    } else {
      SessionRequests.sendMessage(app.manager, filePath, recordList
          .getId(), recordList.getType());
    }
  }

  /**
   * Before opening it hides the soft keyboard and resets panelMode and gridMode to -1, so the
   * drawer shows the menu, not faces.
   */
  static void toggleDrawer(TalkSessionActivity activity) {
    if (activity.drawerOpen) {
      activity.setDrawerOpen(false);
    } else {
      activity.inputMethodManager.hideSoftInputFromWindow(
          activity.contentInput.getWindowToken(), 0);
      activity.panelMode = -1;
      activity.gridMode = -1;
      activity.setDrawerOpen(true);
    }
  }

  static void showPasteDialog(TalkSessionActivity activity) {
    new AlertDialog.Builder(activity).setTitle("")
        .setItems(new String[] { "粘贴消息" }, new TalkSessionCopyClickListener(activity))
        .setNegativeButton("取消", new TalkSessionCancelListener(activity)).show();
  }

  /**
   * Refuses during a phone call and while a request is pending. tokenPending is set before
   * sending, and it stays set even if no packet goes out for lack of a connection, until
   * releaseSpeak runs.
   */
  public static void requestSpeak() {
    if (!inCall) {
      if (!tokenPending) {
        tokenPending = true;
        try {
          if (!inCall) {
            talkState = STATE_REQUESTING;
            AppState manager = app.manager;
            long activeId = app.manager.activeSession.valueC;
            NamedBytes packet = new NamedBytes();
            GetTokenRequestBuilder request = new GetTokenRequestBuilder();
            // ask the server for the speaking token of the active session
            try {
              if ((manager.serverConnection != null) && manager.serverConnection.isConnected()) {
                packet.label = String.valueOf(request.header.sigType);
                packet.data = request.buildGetTokenRequest(manager.userSession.contact.userId,
                    activeId);
                manager.serverConnection.enqueue(packet);
              }
            } catch (ProtocolException e) {
              Logger.log(1, "ERROR", "doGetToken exception = " + e.getMessage());
              e.printStackTrace();
            }
          }
        } catch (Exception localException) {
        }
      } else {
        AppState.showToast("申请发言不要太过频繁");
      }
    } else {
      AppState.showToast("打电话时不能发言");
    }
  }

  /**
   * Always clears the pending flag and returns the talk state to idle first. The release message
   * goes out only when this user is the current speaker, using the speakToken from the last grant.
   */
  public static void releaseSpeak() {
    tokenPending = false;
    talkState = STATE_IDLE;
    if (app.manager.activeSession.getTimestamp() == app.manager.userSession.contact.userId) {
      SessionRequests.sendReleaseToken(app.manager, app.manager.activeSession.valueC,
          speakToken);
      // Passing 0 stores 0 as the speaker, because 0 differs from the own user id, which clears
      // this user's speaker mark.
      setCurrentSpeaker(0L);
      app.manager.stopVoicePlayer();
    }
  }

  static void clearCurrentSpeaker() {
    setCurrentSpeaker(0L);
  }

  /**
   * Disables send and speak first and enables them only when the active session's group matches
   * this recordList by id and type. The title icon switches between close and dial, and the return
   * value reports the match.
   */
  final boolean updateSpeakButtons() {
    sendButton.setEnabled(false);
    sendButton.setClickable(false);
    speakButton.setEnabled(false);
    speakButton.setClickable(false);
    if (app.manager.activeSession.valueC != 0L) {
      RecordList ls = AppState.pttData
          .findGroupFor(this.app.manager.activeSession);
      if ((ls.getId() == this.recordList.getId())
          && (ls.getType() == this.recordList.getType())) {
        sendButton.setEnabled(true);
        sendButton.setClickable(true);
        speakButton.setEnabled(true);
        speakButton.setClickable(true);
        telButton.setImageResource(R.drawable.close);

        return true;
      }
    }
    telButton.setImageResource(R.drawable.tel);

    return false;
  }

  /**
   * Chooses the title by session type: for a group, its name from groupList or the stored name
   * with a "deleted" suffix; a fixed label for multi-party; for a contact, the display name, then
   * the stored name, then the id. Any other type leaves "", which gives the unknown-session title
   * and clears sessionKnown.
   */
  private String buildTitle() {
    String baseTitle = "";
    GroupInfo groupInfo;
    if (sessionType == 2) {
      baseTitle = null;
      for (int i = 0; i < app.manager.groupList.size(); i++) {
        groupInfo = (GroupInfo) app.manager.groupList.get(i);
        if (groupInfo.groupId == sessionId) {
          baseTitle = groupInfo.groupName;
          break;
        }
      }
      if (baseTitle == null) {
        baseTitle = recordList.name + "(该组已删除)";
      }

    } else if (sessionType == 6) {
      baseTitle = "多人会话";
    } else if (sessionType == 0) {
      UserInfo contact = AppState.findContact(sessionId
          + "");
      if (contact != null) {
        baseTitle = contact.getDisplayName();
      } else {
        baseTitle = recordList.name;
        if (baseTitle == null) {
          baseTitle = sessionId + "";
        }
      }
    }

    if (baseTitle.equals("")) {
      baseTitle = "未知会话";
      sessionKnown = false;
    }
    // A "(talking)" suffix is added when this session is live here.
    if (app.manager.activeSession.valueC != 0L) {
      RecordList ls = AppState.pttData
          .findGroupFor(app.manager.activeSession);
      if ((ls.getId() == this.recordList.getId())
          && (ls.getType() == this.recordList.getType())) {
        baseTitle = baseTitle + "(对讲中)";
      }
    }

    return baseTitle;
  }

  /**
   * Empties the stored records for this id and type, saves them, resets the message state to 0 and
   * redraws.
   */
  private void clearChatHistory() {
    ChatManager pttData = AppState.pttData;
    long id = this.recordList.getId();
    int type = this.recordList.getType();
    RecordList ls = pttData.findOrCreateGroup(id, type);
    ls.clear();
    ls.save(AppState.pocApp);
    pttData.updateMessageState(id, type, 0);

    onRefresh();
  }

  /**
   * Shows progress dialog 0, which arms a 20000 ms timeout, and then sends the call. A group (type
   * 2) is called directly. A contact (type 0) is called only if its statusCache entry holds 2;
   * otherwise a peer-offline toast is shown.
   */
  final void startCall() {
    if (recordList.getType() == 2) {
      showDialog(0);
      SessionRequests.sendSessionCallByType(app.manager, recordList
          .getId(), (byte) 2, (byte) 2);
    } else if (recordList.getType() == 0) {
      ByteHolder bh = (ByteHolder) AppState.statusCache
          .get(recordList.getId() + "");
      if ((bh != null) && (bh.getValue() == 2)) {
        showDialog(0);
        SessionRequests.sendSessionCallByType(app.manager, recordList
            .getId(), (byte) 0, (byte) 1);
      } else {
        AppState.showToast("对方不在线不能呼叫");
      }
    } else if (recordList.getType() == 6) {
      List list = CallRecordStore.loadRecords(this.app, recordList
          .getId());
      List downList = new Vector();

      // Keeps only members other than this user whose cached status is 2; with none, the method
      // returns before any dialog is shown.
      for (int i = 0; i < list.size(); i++) {
        if (Long.parseLong((String) list.get(i)) != app.manager.userSession.contact.userId) {
          ByteHolder bh = ((ByteHolder) AppState.statusCache
              .get(list.get(i)));
          if ((bh != null) && (bh.getValue() == 2)) {
            downList.add((String) list.get(i));
          }
        }
      }

      if (downList.size() <= 0) {
        AppState.showToast("没人在线不能呼叫");
        return;
      }
      showDialog(0);

      long[] list1 = new long[downList.size()];
      for (int i = 0; i < downList.size(); i++) {
        list1[i] = Long.parseLong((String) downList.get(i));
      }
      SessionRequests.sendAddContacts(app.manager, list1, 0L);
    }
  }

  /**
   * Hides all four controls and then shows the set for the mode: 0 is hold-to-talk, 1 is
   * tap-to-talk meeting mode, and any other value is text input with the send button.
   */
  void updateInputMode() {
    dialogButton.setVisibility(View.GONE);
    contentInput.setVisibility(View.GONE);
    sendButton.setVisibility(View.GONE);
    speakButton.setVisibility(View.GONE);
    if (AppState.sessionState == 0) {
      modeButton.setBackgroundResource(R.drawable.talk_updown);
      dialogButton.setVisibility(View.VISIBLE);
      speakButton.setVisibility(View.VISIBLE);
      speakButton.setText("对讲模式,按住发言");
    } else if (AppState.sessionState == 1) {
      modeButton.setBackgroundResource(R.drawable.talk_down_new);
      dialogButton.setVisibility(View.VISIBLE);
      speakButton.setVisibility(View.VISIBLE);
      speakButton.setText("会议模式,单击发言");
    } else {
      modeButton.setBackgroundResource(R.drawable.talk_txt);
      dialogButton.setVisibility(View.VISIBLE);
      contentInput.setVisibility(View.VISIBLE);
      contentInput.requestFocus();
      sendButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The question offers the mode other than the current one. If building fails, null is returned.
   */
  private Dialog buildSwitchModeDialog() {
    Dialog aDialog = null;
    try {
      String msg = "";
      if (AppState.sessionState == 0) {
        msg = "您是否要切换到会议模式发言?";
      } else {
        msg = "您是否要切换到对讲模式发言?";
      }

      aDialog = new AlertDialog.Builder(this)
          .setIcon(R.drawable.alert_dialog_icon)
          .setTitle(R.string.info_prompt).setMessage(msg)
          .setPositiveButton(R.string.alert_dialog_ok,
              new TalkSessionToggleListener(this))
          .setNegativeButton(R.string.alert_dialog_cancel,
              new TalkSessionIgnoreListener(this)).create();
    } catch (Exception localException) {
    }
    return aDialog;
  }

  /**
   * Sets the capture range to the active session and speakToken, then creates a RecordThread if
   * none exists or the old one has finished, or resumes a paused one. It returns true only when
   * capture was started or resumed, so it is always false during a call. stopPlaying(22) runs in
   * every case.
   */
  private static boolean startVoiceRecord() {
    boolean flag = false;
    try {
      if (!inCall) {
        if (app.manager.audioCapture != null) {
          app.manager.audioCapture
              .setTimeRange(app.manager.activeSession.valueC,
                  speakToken);
        }
        if ((app.manager.voicePlayer == null)
            || (app.manager.voicePlayer.isFinished())) {
          app.manager.voicePlayer = null;
          app.manager.voicePlayer = new RecordThread(
              app.manager);

          app.manager.voicePlayer.resumeCapture();
          flag = true;
        } else if ((app.manager.voicePlayer != null)
            && (app.manager.voicePlayer.isPaused())) {
          app.manager.voicePlayer.resumeCapture();
          flag = true;
        }
      }
      app.manager.stopPlaying(22);

    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    return flag;
  }

  @Override
  public final void onConnected() {
    // With pendingFlag 1 it logs out and restarts the app; otherwise it clears unread counts and
    // opens tab 2 of the talk screen. The activity finishes either way.
    if (DialogFactory.pendingFlag == 1) {
      app.manager.sendLogoutRequest();
      app.restartApp(this);
      finish();
    } else {
      try {
        recordList.setCount(0);
        AppState.pttData.clearUnread(sessionId, sessionType);
        app.manager.openActivityWithExtra(this, "talk",
            "TALK_TAB_INDEX", String.valueOf(2));
      } catch (Exception localException) {
      }
      finish();
    }
  }

  @Override
  public final void onMessage(android.os.Message msg) {
    // Passes the message to the handler bound to the main looper, so UI work on results runs on
    // the main thread.
    handler.sendMessage(msg);
  }

  /**
   * A non-null tv takes precedence and has its text replaced. Otherwise the HTML is appended to
   * input and the cursor moved to the end.
   */
  public final void appendHtml(TextView tv, EditText input,
      String htmlText) {
    Spanned spanned = Html.fromHtml(htmlText,
        new TalkSessionDrawableGetter(this), null);
    if (tv != null) {
      tv.setText("");
      tv.setText(spanned);
    } else if (input != null) {
      input.setText(input.getText().append(spanned));
      input.setSelection(input.getText().toString().length());
    }
  }

  @Override
  public final void onDisconnected() {
    finish();
  }

  /**
   * arg2 0 means success. The grant counts only if its receiptId equals the active session's
   * valueC, and its receiptTime becomes speakToken.
   */
  public final void handleSpeakResult(android.os.Message msg) {
    try {
      PromptDispatcher.dispatch(app, 3, app.manager.appConfig.priority);
      ReceiptRecord rec = (ReceiptRecord) msg.obj;
      if (msg.arg2 == 0) {
        if (rec.receiptId == app.manager.activeSession.valueC) {
          speakToken = rec.receiptTime;

          setCurrentSpeaker(app.manager.userSession.contact.userId);
          // Recording starts only if the request is still pending. If releaseSpeak ran in the
          // meantime, setCurrentSpeaker ignored the own id, so the token is returned at once and
          // no speaker mark is cleared.
          if (!inCall) {
            if (tokenPending) {
              lastSpeakTime = System.currentTimeMillis();
              startVoiceRecord();
              AppState.showToast("申请发言成功");
              AppState.pttData.startRecording();
            } else {
              SessionRequests.sendReleaseToken(app.manager,
                  app.manager.activeSession.valueC,
                  speakToken);
              if (app.manager.activeSession.getTimestamp() == app.manager.userSession.contact.userId) {
                setCurrentSpeaker(0L);
              }
              app.manager.stopVoicePlayer();
            }
          } else {
            try {
              SessionRequests.sendReleaseToken(app.manager,
                  app.manager.activeSession.valueC,
                  speakToken);
              if (app.manager.activeSession.getTimestamp() == app.manager.userSession.contact.userId) {
                AppState.showToast("来电不能发言");
                setCurrentSpeaker(0L);
              }
              app.manager.stopVoicePlayer();
            } catch (Exception localException) {
            }
          }
        } else {
          AppState.showToast(app
              .getResources().getString(
                  R.string.get_token_err));
          onRefresh();
        }
      } else {
        AppState.showToast(MessageUtils
            .getErrorText(msg.arg2));
        onRefresh();
      }
      // Final check on the stored speaker: only a marked, non-zero own id moves to STATE_TALKING.
      // Example: a late grant leaves the speaker unmarked, so releaseSpeak runs here, but it sends
      // nothing because the timestamp is not the own id.
      if ((app.manager.activeSession.getTimestamp() == app.manager.userSession.contact.userId)
          && (app.manager.userSession.contact.userId != 0L)) {
        talkState = STATE_TALKING;
        talkStartTime = System.currentTimeMillis();
        talkTick = 0L;
      } else {
        talkState = STATE_IDLE;
        TalkSessionActivity.releaseSpeak();
      }
    } catch (Exception localException) {
    }
  }

  @Override
  public final void onRefresh() {
    // With a null recordList the count stays as it was, but the comparisons below still
    // dereference it.
    if (this.recordList != null) {
      messageCount = this.recordList.getRecordCount();
    }
    titleView.setText(buildTitle());
    boolean between = false;
    // updateInputMode runs only while some session is active.
    if (app.manager.activeSession.valueC != 0L) {
      RecordList localRecordList = AppState.pttData
          .findGroupFor(this.app.manager.activeSession);
      if ((localRecordList.getId() == this.recordList
          .getId())
          && (localRecordList.getType() == this.recordList
              .getType())) {
        between = true;
      }
      updateInputMode();
    }

    if (between) {
      // The six-entry menu, which starts with the face entry, is rebuilt only when not already in
      // place; the five-entry menu has no face entry and is rebuilt on every call.
      if ((menuLabels == null) || (menuLabels.length != 6)) {
        menuLabels = null;
        menuIcons = null;
        menuLabels = new String[] { "发送表情", "发送图片", "发送文件", "查看群组",
            "查看联系人", "查看记录" };
        menuIcons = new int[] { R.drawable.session_grid_face,
            R.drawable.session_grid_photo, R.drawable.fileh,
            R.drawable.groupl, R.drawable.contact,
            R.drawable.call_in };
      }
    } else {
      menuLabels = null;
      menuIcons = null;
      menuLabels = new String[] { "发送图片", "发送文件", "查看群组", "查看联系人", "查看记录" };

      menuIcons = new int[] { R.drawable.session_grid_photo,
          R.drawable.fileh, R.drawable.groupl,
          R.drawable.contact, R.drawable.call_in };
    }

    updateSpeakButtons();
    // The button text tells the speaker how to stop and everyone else how to start, matching hold
    // or tap for the mode.
    if (app.manager.activeSession.getTimestamp() == app.manager.userSession.contact.userId) {
      if (AppState.sessionState == 0) {
        speakButton.setText("对讲模式,松开停止");
      } else {
        speakButton.setText("会议模式,单击停止");
      }
    } else if (AppState.sessionState == 0) {
      speakButton.setText("对讲模式,按住发言");
    } else {
      speakButton.setText("会议模式,单击发言");
    }

    adapter.notifyDataSetChanged();
    // Scrolls only on a change; for example a count going from 4 to 5 selects position 4, the
    // newest record.
    if (lastMessageCount != messageCount) {
      lastMessageCount = messageCount;
      setSelection(messageCount - 1);
    }
  }

  /**
   * Clears unread state for this session before switching to tab 2 of the talk screen.
   */
  public final void openTalkTab() {
    recordList.setCount(0);
    AppState.pttData.clearUnread(sessionId, sessionType);
    app.manager.openActivityWithExtra(this, "talk",
        "TALK_TAB_INDEX", String.valueOf(2));
  }

  /**
   * Does nothing but show a toast when the title was unknown. If this session is live here, dialog
   * 34 offers to end it; if another session is active, dialog 14 asks first; otherwise the call
   * starts at once.
   */
  public final void onDialClick() {
    if (sessionKnown) {
      setDrawerOpen(false);
      recordList.setCount(0);
      AppState.pttData.clearUnread(sessionId, sessionType);

      boolean between = false;
      if (app.manager.activeSession.valueC != 0L) {
        RecordList localRecordList = AppState.pttData
            .findGroupFor(this.app.manager.activeSession);
        if ((localRecordList.getId() == this.recordList
            .getId())
            && (localRecordList.getType() == this.recordList
                .getType())) {
          between = true;
        }
      }
      if (between) {
        showDialog(34);
      } else if ((recordList.getType() == 2)
          || (recordList.getType() == 0)
          || (recordList.getType() == 6)) {
        if (app.manager.activeSession.valueC != 0L) {
          showDialog(14);
        } else {
          startCall();
        }
      }
    } else {
      AppState.showToast("会话已删除");
    }
  }

  /**
   * Both speaking modes close the drawer; text mode leaves it as it is.
   */
  public final void updateModeUi() {
    updateInputMode();
    if (AppState.sessionState == 0) {
      setDrawerOpen(false);
    } else {
      if (AppState.sessionState == 1) {
        setDrawerOpen(false);
      }
    }
  }

  public final void releaseDialogs() {
    if (dialogTask != null) {
      dialogTask.cancel();
      dialogTask = null;
    }
    if (currentDialog != null) {
      currentDialog.cancel();
      currentDialog = null;
    }
  }

  /**
   * Accepts at most one request per 3000 ms and updates the time only when accepting. Example:
   * with presses at 10000 and 12000 ms, the second is refused, and the next one is accepted only
   * after 13000 ms.
   */
  public final boolean throttleOk() {
    long lastPressTime = System.currentTimeMillis();

    if (lastPressTime - lastRequestTime > 3000L) {
      lastRequestTime = lastPressTime;
      return true;
    }
    return false;
  }

  @Override
  protected void onActivityResult(int aRequestCode, int aResultCode,
      Intent aExtra) {
    // 0 is RESULT_CANCELED, so nothing is sent when the user backs out.
    if (aResultCode == 0)
      return;
    Bitmap b;
    // Request 1 is the camera: the "data" extra bitmap is scaled, written as JPEG at quality 100
    // under the download folder and sent like a picked file.
    if (aRequestCode == 1) {
      if (Environment.getExternalStorageState().equals("mounted")) {
        Bundle extras = aExtra.getExtras();
        b = (Bitmap) extras.get("data");
        b = ChatManager.scaleBitmap(b);

        FileOutputStream fout = null;
        String fileName = "/sdcard/mypttdownload/"
            + DateUtil.getCurrDate("(yyyymmddhhmi)")
            + ".jpg";
        try {
          fout = new FileOutputStream(fileName);
          b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          return;
        } finally {
          try {
            if (fout != null) {
              fout.flush();
              fout.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        // Runs only after the finally block has flushed and closed the stream, so the file is
        // complete when sent.
        sendTextToSession(fileName);

        recordList.setCount(0);
        AppState.pttData.clearUnread(sessionId, sessionType);
        onRefresh();
      } else {
        AppState.showToast("SD卡不可用");
        return;
      }
    }
    if (aExtra == null)
      return;

    // Request 2 returns a picked file, whose path the app resolves from the intent.
    if (aRequestCode == 2) {
      String filePath = app.getPathFromIntent(aExtra);
      sendTextToSession(filePath);
      recordList.setCount(0);
      AppState.pttData.clearUnread(sessionId, sessionType);
      onRefresh();
    }
    super.onActivityResult(aRequestCode, aResultCode, aExtra);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initialized = false;
    lastMessageCount = 0;
    try {
      // The pending flag is static and may be left set by an earlier instance, so it is cleared
      // here.
      TalkSessionActivity.tokenPending = false;
      this.powerManager = ((PowerManager) getSystemService("power"));
      // Acquired here and released in onDestroy; the two calls must stay paired.
      this.wakeLock = this.powerManager.newWakeLock(
          536870913, getClass().getName());

      this.wakeLock.acquire();
      app = (PocApp) getApplicationContext();
      sessionType = -1;
      try {
        // The extra has the form "id;type;name". With fewer than three parts, or a parse error,
        // sessionType stays -1 and recordList stays null.
        sessionItem = getIntent()
            .getExtras()
            .getString("TALK_SESSION_ITEM");
        if ((sessionItem != null)
            && (sessionItem.trim().length() > 0)) {
          Vector lsv = StringUtils.splitNonBlank(
              sessionItem, ";");
          if ((lsv != null) && (lsv.size() >= 3)) {
            sessionId = Long
                .parseLong((String) lsv.get(0));
            sessionType = Integer
                .parseInt((String) lsv.get(1));
            recordList = AppState.pttData.findOrCreateGroup(
                sessionId, sessionType);
            sessionName = ((String) lsv.get(2));
          }
        }
      } catch (Exception localException1) {
      }
      this.handler = new TalkSessionHandler(this,
          Looper.getMainLooper());

      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      if (AppState.callMode == 1)
        TalkSessionActivity.inCall = true;
      else {
        TalkSessionActivity.inCall = false;
      }
      app.manager.currentScreen = "talk_session";
      AppState.currentActivity = this;

      // Must run before setContentView, or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.talksession);

      talkView = ((LinearLayout) findViewById(R.id.talkview));
      modeButton = ((Button) findViewById(R.id.modebtn));
      modeButton.setOnClickListener(new TalkSessionClickListener(this));
      dialogButton = ((Button) findViewById(R.id.dialogbtn));
      dialogButton
          .setOnClickListener(new TalkSessionClickListener(this));
      sendButton = ((Button) findViewById(R.id.sendbtn));
      sendButton
          .setOnClickListener(new TalkSessionClickListener(this));
      contentInput = ((EditText) findViewById(R.id.editContent));
      contentInput.requestFocus();
      contentInput
          .setOnClickListener(new TalkSessionClickListener2(this));
      contentInput.setLongClickable(true);
      contentInput
          .setOnLongClickListener(new TalkSessionLongClickListener(
              this));

      speakButton = ((Button) findViewById(R.id.speakbtn));

      speakButton.setOnTouchListener(new TalkTouchListener(this));
      telButton = ((ImageView) findViewById(R.id.title_right));
      telButton
          .setOnClickListener(new TalkSessionClickListener(this));

      backButton = ((ImageView) findViewById(R.id.title_left));
      backButton
          .setOnClickListener(new TalkSessionClickListener(this));

      titleView = ((TextView) findViewById(R.id.session_title_middle));
      titleView
          .setOnClickListener(new TalkSessionClickListener(this));
      // Set once here, then set again on every onRefresh.
      titleView.setText(buildTitle());

      inputMethodManager = ((InputMethodManager) getSystemService("input_method"));

      inputMethodManager.hideSoftInputFromWindow(
          contentInput.getWindowToken(), 0);

      drawer = ((SlidingDrawer) findViewById(R.id.sd));
      faceGrid = ((GridView) findViewById(R.id.gv));
      ivView = ((ImageView) findViewById(R.id.iv));

      messageCount = 0;

      // Everything below runs inside the outer try, so a failure only logs and leaves the screen
      // partly set up.
      adapter = new TalkSessionMessageAdapter(this, this);
      setListAdapter(adapter);
      app.manager.initVoicePlayer();
      lastRequestTime = 0L;
      updateInputMode();
      onRefresh();
    } catch (Exception e) {
      Log.i("ss", "e=" + e);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // Any dialog ends speaking first.
    releaseSpeak();
    try {
      switch (id) {
      case 0:
        dialog = DialogFactory.createProgressDialog(
            this,
            getResources().getString(
                R.string.create_session));
        // Replaces any earlier timer with a 20000 ms one that uses code 1.
        try {
          currentDialog = dialog;
          if (dialogTask != null) {
            dialogTask.cancel();
            dialogTask = null;
          }
          dialogTask = new DelayedCallThread(app.manager, this,
              20000L, 1);
        } catch (Exception ignored) {
        }
        break;
      case 123:
        dialog = buildSwitchModeDialog();
        break;
      case 12:
        dialog = DialogFactory.createExitConfirmDialog(
            this, "talk_session");
        break;
      case 10:
        dialog = DialogFactory.createGroupDialog(app, this,
            "group_list");
        break;
      case 13:
        dialog = DialogFactory
            .createLoginErrorDialog(app.manager, this);
        break;
      case 11:
        dialog = DialogFactory.createInviteDialog(app, this);
        break;
      // Shown when another session is active; 34 asks the same question for this session but uses
      // listeners that also return.
      case 14:
        dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.info_prompt)
            .setMessage("您是否要结束当前会话？")
            .setPositiveButton(R.string.alert_dialog_ok,
                new TalkSessionDeleteListener(this))
            .setNegativeButton(R.string.alert_dialog_cancel,
                new TalkSessionSkipListener(this))
            .create();
        break;
      case 34:
        dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.info_prompt)
            .setMessage("您是否要结束当前会话？")
            .setPositiveButton(
                R.string.alert_dialog_ok,
                new TalkSessionDeleteAndReturnListener(this))
            .setNegativeButton(
                R.string.alert_dialog_cancel,
                new TalkSessionCancelAndReturnListener(
                    this)).create();
        break;
      default:
        dialog = DialogFactory.createDialog(id,
            app.manager, this);
      }
    } catch (Exception e) {
      dialog = null;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    updateOptionsMenu(menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the lock acquired in onCreate.
    this.wakeLock.release();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes the drawer and goes to the records tab instead of finishing normally.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      setDrawerOpen(false);
      openTalkTab();
      return true;
    }
    // Key 24 is the hardware talk key and repeats are ignored. In hold mode each press requests;
    // in the other mode it requests when idle and releases when talking, and a press while
    // requesting does nothing.
    if (keyCode == 24) {

      if (AppState.sessionState == 0) {
        if (event.getRepeatCount() == 0) {
          if (throttleOk())
            requestSpeak();
          else
            AppState.showToast("申请发言不要太过频繁");
        }
      } else if (TalkSessionActivity.talkState == STATE_IDLE) {
        if (event.getRepeatCount() == 0) {
          if (throttleOk())
            requestSpeak();
          else
            AppState.showToast("申请发言不要太过频繁");
        }
      } else if ((TalkSessionActivity.talkState == STATE_TALKING)
          && (event.getRepeatCount() == 0)) {
        releaseSpeak();
      }

      return true;
    }
    return false;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // In hold mode, letting go of the key ends speaking.
    if ((AppState.sessionState == 0) && (keyCode == 24)) {
      releaseSpeak();
      return true;
    }
    return false;
  }

  /**
   * Records of type 0 (text) offer delete and copy. Other types get no action.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    if (recordList != null) {
      LocalFileRecord record = recordList.getRecord(position);
      if (record.getType() == 0) {
        final String item = record.getLocalPath();
        new AlertDialog.Builder(this).setTitle("").setItems(
            new String[] { "删除消息", "复制信息" },
            new TalkSessionMenuListener(this, position,
                item)).setNegativeButton("取消",
            new TalkSessionDismissListener(this)).show();
      } else
        record.getType();
    } else {
      // recordList is null only when the intent extra could not be parsed.
      AppState.showToast("!!!!!!!!!!");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Dispatches on the item's title text, as handleMenuItem expects.
    return handleMenuItem(item.getTitle().toString());
  }

  @Override
  public void onPause() {
    super.onPause();
    releaseSpeak();
  }

  @Override
  public void onPrepareDialog(int id, Dialog dialog) {
    // Runs on every show. Managed dialogs are created only once per id, so the dialog 0 timer and
    // the mode question are refreshed here.
    releaseSpeak();
    try {
      switch (id) {
      case 0:
        currentDialog = dialog;
        if (dialogTask != null) {
          dialogTask.cancel();
          dialogTask = null;
        }
        dialogTask = new DelayedCallThread(app.manager, this,
            20000L, 1);
        break;
      case 123:
        String msg = "";
        if (AppState.sessionState == 0) {
          msg = "您是否要切换到会议模式发言?";
        } else {
          msg = "您是否要切换到对讲模式发言?";
        }
        ((AlertDialog) dialog).setMessage(msg);
        break;
      default:
        DialogFactory.updateDialog(id, dialog, app.manager,
            this);
      }
    } catch (Exception e) {
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is rebuilt each time it opens so its entries follow the current session state.
    menu.clear();
    updateOptionsMenu(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    inputMethodManager.hideSoftInputFromWindow(
        contentInput.getWindowToken(), 0);

    // the 30 face images are consecutive drawable resource ids
    int mFacesRes = 0x7F02001E;
    this.faceIds = new int[30];
    for (int i = 0; i < 30; i++)
      this.faceIds[i] = (mFacesRes++);
    // Each resume starts idle; a token held before the pause was already released in onPause.
    TalkSessionActivity.talkState = STATE_IDLE;
    try {

      // After a call, callMode is read again, the voice player is reinitialised and message 1 is
      // posted to the handler.
      if (TalkSessionActivity.inCall) {
        if (AppState.callMode == 1)
          TalkSessionActivity.inCall = true;
        else {
          TalkSessionActivity.inCall = false;
        }
        app.manager.initVoicePlayer();
        app.manager.resetPlayback();
        Message aMsg = AppState.newMessage(1, 0, 0,
            null);
        handler.sendMessage(aMsg);
      }
      releaseSpeak();
      if (LoginActivity.needsRelogin == 1) {
        AppState.postUiMessage(AppState.newMessage(2,
            122, 0, Integer.valueOf(0)));
      }
      // A pending lookup is sent once and the flag is reset, so later resumes do not repeat it.
      if ((app.manager.activeSession.valueC != 0L) &&
          (AppState.pttData.pendingState == 1)) {
        AppState.pttData.pendingState = 0;
        SessionRequests.sendLookupSession(app.manager, app.manager.activeSession.valueC);
      }
    } catch (Exception localException) {
    }
    // A missing display name means no logged-in user, so the app restarts.
    if (app.manager.userSession.contact.getDisplayName() == null)
      try {
        app.restartApp(this);
        finish();
      } catch (Exception localException1) {
      }
  }

  @Override
  public void onStart() {
    super.onStart();
    app.manager.resetReconnectCount();
    releaseSpeak();
    if (app.manager.userSession.contact.getDisplayName() == null) {
      app.manager.openActivityWithExtra(this, "talk",
          "TALK_TAB_INDEX", String.valueOf(0));
    } else {
      // Only when this screen shows the active session, its flagB is 1 and at most one member is
      // present, a 20000 ms task with code 161 is armed, carrying the session id as payload.
      if ((AppState.pttData.getTargetId(app.manager.activeSession) == sessionId)
          && (AppState.pttData
              .getMessageIndex(app.manager.activeSession) == sessionType)) {
        if ((app.manager.activeSession.flagB == 1)
            && (ChatManager.members.size() <= 1)) {
          countdownTask = new DelayedCallThread(app.manager, this,
              20000L, 161);
          countdownTask.payload = app.manager.activeSession.valueC;
        }
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Setting reconnectCount to 1 undoes the reset done in onStart.
    app.manager.reconnectCount = 1;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Any focus change, gained or lost, ends speaking.
    releaseSpeak();
  }
}
