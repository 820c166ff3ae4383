/*
 * Finds the first event in the owner's pendingSessions whose valueC equals
 * DialogFactory.lastMessageId, removes it, and calls inviteUserToSession with that id and 1. With
 * or without a match, it then clears DialogFactory.groupActivity and cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.velvozo.protocol.TimedEvent;

final class PendingRequestCancelListener implements DialogInterface.OnClickListener {
    private final AppState owner;

    PendingRequestCancelListener(AppState owner2) {
        this.owner = owner2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        TimedEvent targetEvent = null;
        int i = 0;
        while (true) {
            if (i >= this.owner.pendingSessions.size()) {
                break;
            } else if (((TimedEvent) this.owner.pendingSessions.get(i)).valueC == DialogFactory.lastMessageId) {
                targetEvent = (TimedEvent) this.owner.pendingSessions.get(i);
                // The loop breaks right after the remove, so no shifted index is visited.
                this.owner.pendingSessions.remove(i);
                break;
            } else {
                i++;
            }
        }
        if (targetEvent != null) {
            this.owner.inviteUserToSession(targetEvent.valueC, 1);
        }
        DialogFactory.groupActivity = null;
        dialog.cancel();
    }
}
