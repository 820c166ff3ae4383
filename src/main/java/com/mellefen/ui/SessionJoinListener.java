/*
 * Moves the user into the pending session chosen by DialogFactory.lastMessageId. It takes the
 * first event in the owner's pendingSessions with that valueC, sets its kind to 0, and sends a
 * leave request for the current activeSession. If the current screen is talk_session, it posts a
 * UI message (what 1, arg1 10200) carrying the event; otherwise it enters the session from the
 * list with the stored action. Unlike PendingRequestCancelListener, it leaves the event in
 * pendingSessions.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.velvozo.protocol.TimedEvent;
import com.downloader.net.SessionRequests;

final class SessionJoinListener implements DialogInterface.OnClickListener {
    private final String action;
    private final AppState owner;

    SessionJoinListener(AppState owner2, String action2) {
        this.owner = owner2;
        this.action = action2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // With an empty list or no matching id, nothing is sent and the dialog is only cancelled.
        if (this.owner.pendingSessions.size() > 0) {
            TimedEvent targetEvent = null;
            int i = 0;
            while (true) {
                if (i >= this.owner.pendingSessions.size()) {
                    break;
                } else if (((TimedEvent) this.owner.pendingSessions.get(i)).valueC == DialogFactory.lastMessageId) {
                    targetEvent = (TimedEvent) this.owner.pendingSessions.get(i);
                    break;
                } else {
                    i++;
                }
            }
            if (targetEvent != null) {
                targetEvent.kind = 0;
                SessionRequests.sendLeaveSession(this.owner, this.owner.activeSession.valueC);
                if (this.owner.currentScreen.equals("talk_session")) {
                    AppState.postUiMessage(AppState.newMessage(1, 10200, 0, targetEvent));
                } else {
                    this.owner.enterSessionFromList(AppState.currentActivity, targetEvent, this.action);
                }
            }
        }
        dialog.cancel();
    }
}
