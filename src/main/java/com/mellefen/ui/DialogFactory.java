/*
 * Builds the app's alert and progress dialogs from integer ids and rewrites their changeable text
 * when an id is shown again. showDialogFromMessage reads the id from a Message's arg1 and calls
 * showDialog on AppState.currentActivity; for ids 9 and 10 it may act without showing a dialog.
 * createDialog builds a dialog for an id, and updateDialog refreshes one that was already built.
 * The invite flow shares static state: createInviteDialog points inviteQueue at the manager's
 * pendingCalls and takes its head as pendingInvite, updateDialog case 11 redisplays that invite,
 * and handleInviteResponse answers and removes it, so createInviteDialog has to run before a
 * response is handled. dialogType and noNetActivity are set by the network and login error dialogs
 * and cleared in onDialogDismissed.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velvozo.audio.PromptDispatcher;
import com.velvozo.log.Logger;
import com.velvozo.protocol.AppConfig;
import com.velvozo.protocol.ContactInviteRequest;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.NamedRecord;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.TaskInfo;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.protocol.UserInfo;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * Builds and refreshes the app's dialogs by numeric id. The static fields keep the last dialog and
 * activity per kind so listeners and later updateDialog calls can reach them.
 */
public final class DialogFactory {
    /**
     * Set to 9 by the no-network dialog and to 13 by the login error dialog or updateDialog case
     * 13; onDialogDismissed resets it to 0.
     */
    public static int dialogType;
    /**
     * Last invite dialog, set by createInviteDialog and updateDialog case 11 and cleared by
     * handleInviteResponse.
     */
    public static Dialog inviteDialog;
    public static Activity inviteActivity;
    /**
     * Group invite dialog and its activity, kept by createGroupDialog.
     */
    public static Dialog pendingDialog;
    public static Activity pendingActivity;
    public static Dialog sessionDialog;
    public static Activity sessionActivity;
    public static Dialog groupDialog;
    public static Activity groupActivity;
    /**
     * Progress dialog built for id 24, together with the activity that owns it.
     */
    public static ProgressDialog progressDialog;
    public static Activity progressActivity;
    /**
     * No-network dialog and its activity; noNetActivity is cleared again in onDialogDismissed.
     */
    public static Dialog noNetDialog;
    public static Activity noNetActivity;
    public static int pendingCount;
    public static int pendingFlag = 0;
    /**
     * Invite currently on screen: the head of inviteQueue, advanced by handleInviteResponse and
     * null once the queue is empty.
     */
    public static NamedRecord pendingInvite;
    /**
     * valueC of the first pending session, recorded each time the group invite dialog is built or
     * refreshed.
     */
    public static long lastMessageId = 0;
    /**
     * Same list object as the manager's pendingCalls, not a copy, so removals made in
     * handleInviteResponse change the manager's queue too.
     */
    private static LinkedList inviteQueue;
    /**
     * Set by createInviteDialog and createGroupDialog; updateDialog cases 10 and 11 read it for
     * dispatch, so one of those builders has to run first.
     */
    private static PocApp app;
    /**
     * Update task that the last update dialog was built for.
     */
    public static TaskInfo updateInfo;

    /**
     * Returns null for any id without a case here; the activity argument is used as the dialog
     * context and, for some ids, is stored in the static fields.
     */
    protected static Dialog createDialog(int dialogType2, AppState manager2, Activity activity3) {
        Dialog dialog = null;
        Activity activity = activity3;
        // Activity.showDialog builds each id only once and then reuses it, so text that can change
        // is set again in updateDialog.
        switch (dialogType2) {
            case 9:
                dialog = createNoNetDialog(manager2, activity3);
                break;
            case 15:
                Activity activity2 = activity;
                dialog = new AlertDialog.Builder(activity2).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.set_pararequest).setMessage(R.string.set_pararequest_TIT).setNegativeButton(R.string.alert_dialog_cancel, new DialogDismissListener()).create();
                break;
            case 16:
                Activity activity4 = activity;
                dialog = new AlertDialog.Builder(activity4).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.set_pararequest).setMessage(R.string.set_pararequest_TEL).setNegativeButton(R.string.alert_dialog_cancel, new DialogCloseListener()).create();
                break;
            case 17:
                Activity activity5 = activity;
                dialog = new AlertDialog.Builder(activity5).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.set_pararequest).setMessage(R.string.set_pararequest_SMS).setNegativeButton(R.string.alert_dialog_cancel, new DialogHideListener()).create();
                break;
            case 18:
                dialog = createPasswordSetOkDialog(activity3);
                break;
            case 19:
                dialog = createOldPasswordWrongDialog(activity3);
                break;
            case 20:
                dialog = createPasswordResetOkDialog(activity3);
                break;
            case 21:
                // Uses LoginActivity.pendingItem as the update task, so that field must be set
                // before id 21 is shown.
                dialog = createUpdateDialog(manager2, activity3, LoginActivity.pendingItem);
                break;
            case 23:
                // The login error code is turned into text when the dialog is built, and again in
                // updateDialog case 23 whenever the cached dialog is reused.
                String errMsg = MessageUtils.getErrorText(LoginActivity.loginErrorCode);
                Activity activity6 = activity;
                dialog = new AlertDialog.Builder(activity6).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(errMsg).setPositiveButton(R.string.alert_dialog_ok, new ReLoginDialogListener(manager2, activity6)).setOnKeyListener(new BackToLoginKeyListener(manager2, activity6)).create();
                break;
            case 24:
                // SettingActivity.settingIndex 1, 2 and 3 pick set_ok_pinfo, set_ok_pass and
                // set_ok_wakeup; any other value, such as 0, keeps set_ok_session.
                int info_title_id = R.string.set_ok_session;
                if (SettingActivity.settingIndex == 1) {
                    info_title_id = R.string.set_ok_pinfo;
                } else if (SettingActivity.settingIndex == 2) {
                    info_title_id = R.string.set_ok_pass;
                } else if (SettingActivity.settingIndex == 3) {
                    info_title_id = R.string.set_ok_wakeup;
                }
                // The progress dialog is published in the static fields while recvLog's monitor is
                // held, and notify then wakes one thread waiting on recvLog; Java requires the
                // monitor for notify and otherwise throws IllegalMonitorStateException.
                synchronized (manager2.recvLog) {
                    String info = activity3.getResources().getString(info_title_id);
                    progressDialog = null;
                    progressActivity = activity3;
                    progressDialog = new ProgressDialog(activity3);
                    progressDialog.setMessage(info);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    dialog = progressDialog;
                    manager2.recvLog.notify();
                }
                break;
            case 27:
                Activity activity7 = activity;
                dialog = new AlertDialog.Builder(activity7).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(AppState.lastNotice).setPositiveButton(R.string.alert_dialog_ok, new DialogNoopListener()).create();
                break;
            case 122:
                Activity activity8 = activity;
                dialog = new AlertDialog.Builder(activity8).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("已重连成功").setPositiveButton(R.string.alert_dialog_ok, new LoginCancelListener2()).setOnKeyListener(new LoginBackKeyListener2()).create();
                break;
            case 124:
                // The title comes from the notice level: "warn" picks the warning title, while
                // "info" and any other level keep the default info title.
                String type = "信息";
                if (manager2.groupJoinTask.notice.level.compareTo("info") == 0) {
                    type = "信息";
                } else if (manager2.groupJoinTask.notice.level.compareTo("warn") == 0) {
                    type = "警告";
                }
                dialog = new AlertDialog.Builder(activity3).setIcon(R.drawable.alert_dialog_icon).setTitle(type).setMessage(manager2.groupJoinTask.notice.content).setPositiveButton(R.string.alert_dialog_ok, new DialogIgnoreListener()).setOnKeyListener(new ConsumeKeyListener()).create();
                break;
            case 125:
                dialog = createAddFriendDialog(manager2, activity3);
                break;
            case 126:
                Activity activity9 = activity;
                // Kept static so the buttons and later updateDialog calls can reach this dialog.
                sessionActivity = activity9;
                dialog = new AlertDialog.Builder(activity9).setIcon(R.drawable.alert_dialog_icon).setTitle("").setMessage(AppState.pendingContactOp.getConfirmText()).setPositiveButton("创建新会话", new TalkTabResetListener(manager2)).setNegativeButton("取消", new ItemAppClearListener()).setOnKeyListener(new DialogBackKeyListener()).create();
                sessionDialog = dialog;
                break;
        }
        return dialog;
    }

    public static Dialog createPasswordSetOkDialog(Activity activity2) {
        Activity activity = activity2;
        return new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(R.string.password_returnok).setPositiveButton(R.string.alert_dialog_ok, new SimpleDismissListener()).create();
    }

    public static Dialog createProgressDialog(Activity activity2, String msg) {
        ProgressDialog dlg = new ProgressDialog(activity2);
        dlg.setMessage(msg);
        dlg.setIndeterminate(true);
        dlg.setCancelable(true);
        dlg.setOnKeyListener(new BackKeyConsumeListener());
        return dlg;
    }

    public static Dialog createInviteDialog(PocApp app2, Activity activity2) {
        AppState manager2 = app2.manager;
        app = app2;
        inviteQueue = app2.manager.pendingCalls;
        // LinkedList.getFirst throws NoSuchElementException on an empty list, so pendingCalls must
        // hold at least one invite before this is called.
        pendingInvite = (NamedRecord) app2.manager.pendingCalls.getFirst();
        inviteActivity = activity2;
        String uid = String.valueOf(pendingInvite.id);
        UserInfo contact = AppState.findContact(uid);
        String msg;
        // A known contact is shown as its display name with the uid in parentheses; for an unknown
        // uid only the uid is shown, and groupReturnFlag records the invite id.
        if (contact != null) {
            msg = new StringBuilder(String.valueOf(contact.getDisplayName())).append("(").append(uid).append(")").append(" 邀请您成为好友\n").append("备注信息:").append(pendingInvite.name).toString();
        } else {
            AppState.groupReturnFlag = pendingInvite.id;
            msg = new StringBuilder(String.valueOf(uid)).append(" 邀请您成为好友\n").append("备注信息:").append(pendingInvite.name).toString();
        }
        // Invites pass connectCount to dispatch, while group invites pass sendCount.
        PromptDispatcher.dispatch(app2, AppConfig.connectCount, app2.manager.appConfig.priority);
        inviteDialog = new AlertDialog.Builder(activity2).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(msg).setPositiveButton(R.string.dialog_accept_contact, new ConfirmDialogListener(manager2)).setNegativeButton(R.string.dialog_reject_contact, new CancelDialogListener3(manager2)).setOnKeyListener(new BackKeyDialogListener(manager2)).create();
        return inviteDialog;
    }

    public static Dialog createGroupDialog(PocApp app2, Activity activity2, String dName) {
        app = app2;
        AppState manager2 = app2.manager;
        pendingActivity = activity2;
        PromptDispatcher.dispatch(app2, AppConfig.sendCount, app2.manager.appConfig.priority);
        // Needs at least one pending session; its valueC is stored in lastMessageId before the
        // message text is built from the same queue.
        lastMessageId = ((TimedEvent) app2.manager.pendingSessions.getFirst()).valueC;
        pendingDialog = new AlertDialog.Builder(activity2).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(ChatUtils.buildPendingInviteMessage(app2.manager)).setPositiveButton(R.string.alert_dialog_ok, new SessionJoinListener(manager2, dName)).setNegativeButton(R.string.alert_dialog_cancel, new PendingRequestCancelListener(manager2)).create();
        return pendingDialog;
    }

    public static Dialog createUpdateDialog(AppState manager2, Activity activity2, TaskInfo info) {
        updateInfo = info;
        AlertDialog dialog;
        // Index 0 gets three buttons (download, downloadreturn, cancel) with manager-bound
        // listeners; any other index gets download plus downloadQuit, with listeners bound to the
        // activity.
        if (info.index == 0) {
            String msg = activity2.getResources().getString(R.string.updata_v_down);
            dialog = new AlertDialog.Builder(activity2).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(msg).setPositiveButton(R.string.download, new DownloadUrlListener(manager2)).setNeutralButton(R.string.downloadreturn, new ResetAccountListener(manager2)).setNegativeButton("取消", new ResetCancelListener()).setOnKeyListener(new ClearLoginKeyListener()).create();
        } else {
            String msg = activity2.getResources().getString(R.string.updata_v_downtrue);
            dialog = new AlertDialog.Builder(activity2).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(msg).setPositiveButton(R.string.download, new DownloadRetryListener(manager2, activity2)).setNegativeButton(R.string.downloadQuit, new RetryDialogListener(activity2)).setOnKeyListener(new RetryKeyListener(activity2)).create();
        }
        return dialog;
    }

    /**
     * Refreshes a dialog that Activity.showDialog is reusing; each case casts to AlertDialog, so
     * the dialog built for that id must be one.
     */
    protected static void updateDialog(int dialogId, Dialog dialog, AppState manager2, Activity activity2) {
        switch (dialogId) {
            case 9:
                dialogType = 9;
                noNetActivity = activity2;
                ((AlertDialog) dialog).setMessage(new StringBuilder(String.valueOf(activity2.getResources().getString(R.string.no_net))).append("(").append(AppState.netErrorCode).append(")").append(AppState.netErrorText).toString());
                break;
            case 10:
                PromptDispatcher.dispatch(app, AppConfig.sendCount, app.manager.appConfig.priority);
                AlertDialog sessionAlert = (AlertDialog) dialog;
                // Re-reads the head of pendingSessions on each refresh, so lastMessageId follows
                // whichever session is first now.
                lastMessageId = ((TimedEvent) manager2.pendingSessions.getFirst()).valueC;
                sessionAlert.setMessage(ChatUtils.buildPendingInviteMessage(manager2));
                break;
            case 11:
                // Keeps the invite that handleInviteResponse left as current and only falls back
                // to the queue head when none is set; the text is then built exactly as in
                // createInviteDialog.
                if (pendingInvite == null) {
                    pendingInvite = (NamedRecord) manager2.pendingCalls.getFirst();
                }
                inviteActivity = activity2;
                String uid = String.valueOf(pendingInvite.id);
                UserInfo contact = AppState.findContact(uid);
                String msg;
                if (contact != null) {
                    msg = new StringBuilder(String.valueOf(contact.getDisplayName())).append("(").append(uid).append(")").append(" 邀请您成为好友\n").append("备注信息:").append(pendingInvite.name).toString();
                } else {
                    AppState.groupReturnFlag = pendingInvite.id;
                    msg = new StringBuilder(String.valueOf(uid)).append(" 邀请您成为好友\n").append("备注信息:").append(pendingInvite.name).toString();
                }
                PromptDispatcher.dispatch(app, AppConfig.connectCount, app.manager.appConfig.priority);
                ((AlertDialog) dialog).setMessage(msg);
                // Stores the reused dialog again, because handleInviteResponse nulls inviteDialog
                // after each answer.
                inviteDialog = dialog;
                break;
            case 13:
                dialogType = 13;
                break;
            case 23:
                ((AlertDialog) dialog).setMessage(MessageUtils.getErrorText(LoginActivity.loginErrorCode));
                break;
            case 27:
                ((AlertDialog) dialog).setMessage(AppState.lastNotice);
                break;
            case 124:
                AlertDialog noticeAlert = (AlertDialog) dialog;
                // Follows the same rule as createDialog, since the second test implies the first:
                // only "warn" yields the warning title.
                if (manager2.groupJoinTask.notice.level.compareTo("info") != 0 && manager2.groupJoinTask.notice.level.compareTo("warn") == 0) {
                    noticeAlert.setTitle("警告");
                } else {
                    noticeAlert.setTitle("信息");
                }
                noticeAlert.setMessage(manager2.groupJoinTask.notice.content);
                break;
            case 125:
                // Drops the cached add-friend dialog so the activity creates it again on the next
                // showDialog(125), with a new checked array sized to the current item count.
                activity2.removeDialog(dialogId);
                break;
            case 126:
                ((AlertDialog) dialog).setMessage(AppState.pendingContactOp.getConfirmText());
                break;
        }
    }

    /**
     * Writes the private mShowing flag through reflection. Only the direct superclass of the
     * runtime class is searched, which is Dialog for an AlertDialog. Any lookup or access failure
     * is printed and ignored.
     */
    public static void setShowing(DialogInterface dialog, boolean showSet) {
        try {
            Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            f.setAccessible(true);
            f.set(dialog, showSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes queued records whose id matches pendingInvite: only the first one when
     * continueProcessing is false, every one when it is true. With queue ids [7, 3, 7] and
     * pendingInvite 7, true sends two responses and leaves [3], while false sends one and leaves
     * [3, 7]. Either way pendingInvite then becomes 3.
     */
    public static void handleInviteResponse(AppState manager2, int responseCode, boolean continueProcessing) {
        int index;
        AppState appState = manager2;
        boolean z = continueProcessing;
        try {
            long callId = pendingInvite.id;
            if (inviteQueue != null) {
                index = 0;
                // index advances only on a mismatch, because after a remove the next element
                // shifts into the same index.
                while (index < inviteQueue.size()) {
                    if (((NamedRecord) inviteQueue.get(index)).id == callId) {
                        inviteQueue.remove(index);
                        NamedBytes req = new NamedBytes();
                        ContactInviteRequest bod = new ContactInviteRequest();
                        try {
                            // A response is enqueued only while the server connection is up; when
                            // it is down, the record is still removed and no answer goes out.
                            if (appState.serverConnection != null && appState.serverConnection.isConnected()) {
                                req.label = String.valueOf(bod.header.sigType);
                                // The body carries the user's own id, the response code and the
                                // invite id.
                                req.data = bod.encodeInvite(appState.userSession.contact.userId, responseCode, callId);
                                appState.serverConnection.enqueue(req);
                            }
                        } catch (ProtocolException e) {
                            ProtocolException e2 = e;
                            Logger.log(1, "ERROR", "doAddUserToGroup exception = " + e2.getMessage());
                            e2.printStackTrace();
                        }
                        if (!z) {
                            break;
                        }
                    } else {
                        index++;
                    }
                }
            }
        } catch (Exception e3) {
            Logger.log(1, "ERROR", "handleInviteResponse exception = " + e3.getMessage());
            e3.printStackTrace();
        }
        // Moves to the next queued invite, or to null when none remain, and drops the old dialog
        // reference.
        if (inviteQueue.size() > 0) {
            pendingInvite = (NamedRecord) inviteQueue.getFirst();
        } else {
            pendingInvite = null;
        }
        inviteDialog = null;
    }

    /**
     * When the manager's netErrorDialog is 1, opens wireless settings or returns to login, then
     * sets the flag back to 0 so a second call only resets dialogType and noNetActivity.
     */
    public static void onDialogDismissed(AppState manager2, Activity activity2) {
        dialogType = 0;
        if (manager2.netErrorDialog == 1) {
            // On the login screen, wireless settings open unless a reconnect is under way; on any
            // other screen, data is saved, the login screen is opened and MainActivity is started.
            if (manager2.currentScreen.equals("login")) {
                if (!manager2.reconnecting) {
                    AppState.openWirelessSettings(activity2);
                }
            } else {
                AppState.pttData.saveAll();
                manager2.openActivity(activity2, "login");
                Intent intent = new Intent(activity2.getBaseContext(), MainActivity.class);
                // The intent is started from the base context rather than from an activity, which
                // Android allows only with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity2.getBaseContext().startActivity(intent);
            }
            manager2.netErrorDialog = 0;
        }
        noNetActivity = null;
    }

    /**
     * msg.arg1 carries the dialog id, and most ids are passed straight to showDialog on the
     * current activity; dName is used only for id 10.
     */
    public static void showDialogFromMessage(AppState manager2, Message msg, String dName) {
        AppState appState = manager2;
        Message message = msg;
        String str = dName;
        String output = "handleDialogMsg  = " + message.arg1 + "   ";
        switch (msg.arg1) {
            case 9:
                // While a reconnect is under way, the no-network dialog is skipped and its
                // dismissal handling runs at once; both branches update the notification first.
                if (appState.reconnecting) {
                    appState.updateNotification(AppState.currentActivity, AppState.currentActivity.getApplicationContext(), AppState.displayName, "未登录");
                    onDialogDismissed(appState, AppState.currentActivity);
                    break;
                } else {
                    appState.updateNotification(AppState.currentActivity, AppState.currentActivity.getApplicationContext(), AppState.displayName, "未登录");
                    AppState.currentActivity.showDialog(9);
                    break;
                }
            case 10:
                // A non-zero valueC on the active session means one is already open, so the user
                // is asked through dialog 10. Otherwise the first pending session is entered
                // directly, or, when already on the talk_session screen, it is posted as UI
                // message 10200.
                if (appState.activeSession.valueC != 0) {
                    AppState.currentActivity.showDialog(10);
                    break;
                } else if (!appState.currentScreen.equals("talk_session")) {
                    appState.enterSessionFromList(AppState.currentActivity, (TimedEvent) appState.pendingSessions.getFirst(), str);
                    break;
                } else {
                    AppState.postUiMessage(AppState.newMessage(1, 10200, 0, (TimedEvent) appState.pendingSessions.getFirst()));
                    break;
                }
            case 11:
                AppState.currentActivity.showDialog(11);
                break;
            case 13:
                AppState.currentActivity.showDialog(13);
                break;
            case 15:
                AppState.currentActivity.showDialog(15);
                break;
            case 16:
                AppState.currentActivity.showDialog(16);
                break;
            case 17:
                AppState.currentActivity.showDialog(17);
                break;
            case 18:
                AppState.currentActivity.showDialog(18);
                break;
            case 19:
                AppState.currentActivity.showDialog(19);
                break;
            case 20:
                AppState.currentActivity.showDialog(20);
                break;
            case 21:
                AppState.currentActivity.showDialog(21);
                break;
            case 23:
                AppState.loginState = 1;
                appState.updateNotification(AppState.currentActivity, AppState.currentActivity.getApplicationContext(), AppState.displayName, "未登录");
                AppState.currentActivity.showDialog(23);
                break;
            case 24:
                AppState.currentActivity.showDialog(24);
                break;
            case 27:
                AppState.currentActivity.showDialog(27);
                break;
            case 120:
                AppState.currentActivity.showDialog(120);
                break;
            case 121:
                AppState.currentActivity.showDialog(121);
                break;
            case 122:
                AppState.currentActivity.showDialog(122);
                break;
            case 124:
                AppState.currentActivity.showDialog(124);
                break;
            case 125:
                AppState.currentActivity.showDialog(125);
                break;
            case 126:
                AppState.currentActivity.showDialog(126);
                break;
        }
        String output2 = "handleDialogMsg  = " + message.arg1 + "  end ";
    }

    public static Dialog createOldPasswordWrongDialog(Activity activity2) {
        Activity activity = activity2;
        return new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage("旧密码不对，").setPositiveButton(R.string.alert_dialog_ok, new SimpleCancelListener()).create();
    }

    public static Dialog createExitConfirmDialog(Activity activity2, String dialogNameHint) {
        Activity activity = activity2;
        // The hint picks one of three confirmation texts: one for talk_session, one for
        // download_form and one for any other value.
        String msg = dialogNameHint.equals("talk_session") ? "您确实要退出会话吗？" : dialogNameHint.equals("download_form") ? "你确定要退出更新程序吗？" : "您确实要退出应用吗？";
        return new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(msg).setPositiveButton(R.string.alert_dialog_ok, new ActivityDialogListener(activity2)).setNegativeButton(R.string.alert_dialog_cancel, new CancelDialogListener2()).create();
    }

    public static Dialog createNoNetDialog(AppState manager2, Activity activity2) {
        // dialogType 9 and noNetActivity stay set until onDialogDismissed clears them.
        dialogType = 9;
        noNetActivity = activity2;
        String msg = new StringBuilder(String.valueOf(activity2.getResources().getString(R.string.no_net))).append("(").append(AppState.netErrorCode).append(")").append(AppState.netErrorText).toString();
        noNetDialog = new AlertDialog.Builder(activity2).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(msg).setPositiveButton("同意", new DialogActionListener(manager2, activity2)).setOnKeyListener(new BackKeyActionListener(manager2, activity2)).create();
        return noNetDialog;
    }

    public static Dialog createPasswordResetOkDialog(Activity activity2) {
        Activity activity = activity2;
        return new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(R.string.password_returnok).setPositiveButton(R.string.alert_dialog_ok, new DialogCancelListener()).create();
    }

    public static Dialog createLoginErrorDialog(AppState manager2, Activity activity2) {
        String errMsg;
        AppState appState = manager2;
        dialogType = 13;
        if ("login".equals(appState.currentScreen)) {
            // On the login screen, codes above 100 are looked up by MessageUtils, and codes of 100
            // or less give the connectivity text with the code appended, so 7 ends in "(7)"; other
            // screens show the generic net_err string.
            errMsg = LoginActivity.loginErrorCode > 100 ? MessageUtils.getErrorText(LoginActivity.loginErrorCode) : new StringBuilder("登录失败，网络不通，请合对一下服务器地址与手机网络(").append(LoginActivity.loginErrorCode).append(")").toString();
        } else {
            errMsg = activity2.getResources().getString(R.string.net_err);
        }
        return new AlertDialog.Builder(activity2).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.info_prompt).setMessage(errMsg).setPositiveButton(R.string.alert_dialog_ok, new LoginCancelListener(manager2, activity2)).setOnKeyListener(new LoginBackKeyListener(manager2, activity2)).create();
    }

    private static Dialog createAddFriendDialog(AppState manager2, Activity activity2) {
        // Holds one flag per item in pttData.info.items, all starting at 0. The same array goes to
        // the list adapter and to the add button's listener, so choices made in the list reach the
        // add action.
        int[] checked = new int[AppState.pttData.info.items.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = 0;
        }
        LayoutInflater inflater = LayoutInflater.from(activity2);
        View v = inflater.inflate(R.layout.adduser_list, null);
        // The id input field is handed to the add button's listener together with the manager and
        // the checked flags.
        EditText id = (EditText) v.findViewById(R.id.EditText01);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
        builder.setIcon(R.drawable.about);
        builder.setTitle("添加好友");
        ContactListAdapter adapter = new ContactListAdapter(inflater, checked);
        DialogCloseFlagListener saveCheck = new DialogCloseFlagListener();
        builder.setView(v);
        // The dialog shows both the inflated input view and the adapter's list.
        builder.setAdapter(adapter, saveCheck);
        builder.setPositiveButton("添加", new AddFriendConfirmListener(id, manager2, checked));
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogConfirmTrueListener());
        return builder.create();
    }
}
