package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.RequestSender;

final class TalkTabResetListener implements DialogInterface.OnClickListener {
    private final AppState owner;

    TalkTabResetListener(AppState owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // groupId 0 means no active group, so leaving and resetting are skipped.
        if (this.owner.activeSession.valueB != 0) {
            RequestSender.leaveGroup(this.owner, this.owner.activeSession.valueB);
            this.owner.resetSession();
        }
        // opType is set whether or not a group was left.
        AppState.pendingContactOp.opType = 4;
        this.owner.openActivityWithExtra(AppState.currentActivity, "talk", "TALK_TAB_INDEX", String.valueOf(0));
        i.cancel();
    }
}
