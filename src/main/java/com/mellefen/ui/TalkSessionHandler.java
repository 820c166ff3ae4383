/*
 * Handles messages for the talk session screen on the given looper and updates the speak buttons
 * before anything else. what 1 carries protocol results keyed by arg1, 2 carries errors shown as
 * dialogs, 4 and 7 carry session-end notices, and 19 asks for a plain refresh. The user's hold on
 * the active session is sampled before the switch and checked again after it, so losing the turn
 * resets talkState, the speak state and the button hint. Exceptions from any case are logged and
 * do not skip that final check.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.DataPacket;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.TimedEvent;
import com.downloader.net.SessionRequests;

final class TalkSessionHandler extends Handler {
    private TalkSessionActivity activity;

    public TalkSessionHandler(TalkSessionActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.updateSpeakButtons();
        // Sampled before the switch, because cases such as 10200 replace the active session.
        int wasMySessionActive = 0;
        if (TalkSessionActivity.app.manager.activeSession.getTimestamp() == TalkSessionActivity.app.manager.userSession.contact.userId
                && TalkSessionActivity.app.manager.userSession.contact.userId != 0L) {
            wasMySessionActive = 1;
        }

        try {
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 9401:
                            this.activity.onRefresh();
                            break;
                        case 9964:
                            // 9964 acts only while tokenPending is set and clears it first, so a
                            // repeated message does nothing. The release request and player stop
                            // run even when another user holds the session.
                            if (TalkSessionActivity.tokenPending) {
                                TalkSessionActivity.tokenPending = false;
                                if (TalkSessionActivity.app.manager.activeSession.getTimestamp() == TalkSessionActivity.app.manager.userSession.contact.userId) {
                                    AppState.showToast("发言超时");
                                    TalkSessionActivity.clearCurrentSpeaker();
                                }

                                SessionRequests.sendReleaseToken(TalkSessionActivity.app.manager, TalkSessionActivity.app.manager.activeSession.valueC, TalkSessionActivity.speakToken);
                                TalkSessionActivity.app.manager.stopVoicePlayer();
                            }
                            break;
                        // 10200 installs the session from obj and rebuilds sessionId and
                        // sessionType from it. sessionItem and recordList are built after them
                        // because both read the new values; for id 12, type 0 and name Team,
                        // sessionItem is 12;0;Team.
                        case 10200: {
                            TimedEvent session = (TimedEvent) msg.obj;
                            TalkSessionActivity.app.manager.setActiveSession(session);
                            this.activity.sessionId = AppState.pttData.getTargetId(TalkSessionActivity.app.manager.activeSession);
                            this.activity.sessionType = AppState.pttData.getMessageIndex(TalkSessionActivity.app.manager.activeSession);
                            this.activity.sessionItem = this.activity.sessionId + ";" + this.activity.sessionType + ";" + this.activity.sessionName;
                            this.activity.recordList = AppState.pttData.getOrCreateGroup(this.activity.sessionId, this.activity.sessionType);
                            this.activity.releaseDialogs();
                            this.activity.onRefresh();
                            break;
                        }
                        // 9231 with arg2 0 enters a new session built with setup bytes 1 and 6 and
                        // the profile id; any other arg2 is shown as error text.
                        case 9231: {
                            this.activity.releaseDialogs();
                            DataPacket profile = (DataPacket) msg.obj;
                            if (msg.arg2 == 0) {
                                TimedEvent session2 = new TimedEvent();
                                session2.setup((byte) 1, (byte) 6, TalkSessionActivity.app.manager.userSession.contact.userId, 0L, profile.id, (byte) 0);
                                TalkSessionActivity.app.manager.enterSession(AppState.currentActivity, session2, "group_list");
                            } else {
                                AppState.showToast(MessageUtils.getErrorText(msg.arg2));
                            }
                            break;
                        }
                        case 9024: {
                            this.activity.handleSpeakResult(msg);
                            this.activity.onRefresh();
                            break;
                        }
                        // For 9018 with arg2 0, the second setup byte follows sessionType: 0 gives
                        // 1, 2 gives 2, and any other type enters no session.
                        case 9018: {
                            this.activity.releaseDialogs();
                            PacketWithStatus packet = (PacketWithStatus) msg.obj;
                            if (msg.arg2 == 0) {
                                TimedEvent session2 = new TimedEvent();
                                if (this.activity.sessionType == 0) {
                                    session2.setup((byte) 1, (byte) 1, TalkSessionActivity.app.manager.userSession.contact.userId, this.activity.sessionId, packet.value, (byte) 0);
                                    TalkSessionActivity.app.manager.enterSession(AppState.currentActivity, session2, "group_list");
                                } else if (this.activity.sessionType == 2) {
                                    session2.setup((byte) 1, (byte) 2, TalkSessionActivity.app.manager.userSession.contact.userId, this.activity.sessionId, packet.value, (byte) 0);
                                    TalkSessionActivity.app.manager.enterSession(AppState.currentActivity, session2, "group_list");
                                }
                            } else {
                                AppState.showToast(MessageUtils.getErrorText(msg.arg2));
                            }
                            break;
                        }
                        // Other arg1 codes go to the manager, then the screen refreshes.
                        default:
                            TalkSessionActivity.app.manager.dispatchMessage(msg);
                            this.activity.onRefresh();
                            break;
                    }
                    break;
                case 2:
                    // Errors release the speak state before the dialog is shown, tagged with the
                    // session name.
                    TalkSessionActivity.releaseSpeak();
                    DialogFactory.showDialogFromMessage(TalkSessionActivity.app.manager, msg, this.activity.sessionName);
                    break;
                case 4: {
                    // The end notice applies only when the tag equals 161 plus the session's
                    // valueC (for example 161,42 when valueC is 42), valueC is non-zero, flagB is
                    // 1, and the member list is null or has exactly one entry.
                    String tag = (String)msg.obj;
                    if (tag.equals("161," + TalkSessionActivity.app.manager.activeSession.valueC) && TalkSessionActivity.app.manager.activeSession.valueC != 0L && TalkSessionActivity.app.manager.activeSession.flagB == 1 && (ChatManager.members == null || ChatManager.members.size() == 1)) {
                        AppState.showToast(TalkSessionActivity.app.getResources().getString(R.string.end_session_msg));
                        this.activity.onConnected();
                    }
                    break;
                }
                // what 7 shows the same end notice without any checks.
                case 7:
                    AppState.showToast(TalkSessionActivity.app.getResources().getString(R.string.end_session_msg));
                    this.activity.onConnected();
                    break;
                case 19:
                    this.activity.onRefresh();
                    break;
            }
        } catch (Exception e) {
            Log.e("TalkSessionHandler", "Failed to handle message what=" + msg.what + " arg1=" + msg.arg1, e);
        }

        // Own talk turn just ended: reset the speak state and hint text
        if (wasMySessionActive != 0 && (TalkSessionActivity.app.manager.activeSession.getTimestamp() != TalkSessionActivity.app.manager.userSession.contact.userId || TalkSessionActivity.app.manager.userSession.contact.userId == 0L)) {
            TalkSessionActivity.talkState = TalkSessionActivity.STATE_IDLE;
            TalkSessionActivity.releaseSpeak();
            // AppState.sessionState 0 selects the hold-to-talk wording, and any other value
            // selects the tap-to-talk meeting wording.
            if (AppState.sessionState == 0) {
                this.activity.speakButton.setText("对讲模式,按住发言");
            } else {
                this.activity.speakButton.setText("会议模式,单击发言");
            }
        }
    }
}
