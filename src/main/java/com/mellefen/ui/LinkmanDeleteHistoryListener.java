package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

final class LinkmanDeleteHistoryListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    LinkmanDeleteHistoryListener(LinkmanMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // Leaves the active session, requests a session, then resets. The session id is read
        // before resetSession runs.
        SessionRequests.sendLeaveSession(this.activity.app.manager, this.activity.app.manager.activeSession.valueC);
        this.activity.requestSession();
        this.activity.app.manager.resetSession();
        i.cancel();
    }
}
