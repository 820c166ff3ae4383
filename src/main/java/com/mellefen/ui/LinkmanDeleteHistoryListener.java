package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.RequestSender;

final class LinkmanDeleteHistoryListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    LinkmanDeleteHistoryListener(LinkmanMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // Leaves the active group, requests a session, then resets. groupId is read before
        // resetSession runs.
        RequestSender.leaveGroup(this.activity.app.manager, this.activity.app.manager.activeSession.valueB);
        this.activity.requestSession();
        this.activity.app.manager.resetSession();
        i.cancel();
    }
}
