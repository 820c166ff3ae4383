/*
 * Leaves the active session, if there is one, and records position 4 on the pending contact
 * operation. It then opens the talk screen at tab 0 and cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

final class TalkTabResetListener implements DialogInterface.OnClickListener {
    private final AppState owner;

    TalkTabResetListener(AppState owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // A session id of 0 means no active session, so leaving and resetting are skipped.
        if (this.owner.activeSession.valueC != 0) {
            SessionRequests.sendLeaveSession(this.owner, this.owner.activeSession.valueC);
            this.owner.resetSession();
        }
        // pendingContactOp is dereferenced here, so it must be non-null whenever this button can
        // be clicked.
        AppState.pendingContactOp.position = 4;
        this.owner.openActivityWithExtra(AppState.currentActivity, "talk", "TALK_TAB_INDEX", String.valueOf(0));
        i.cancel();
    }
}
