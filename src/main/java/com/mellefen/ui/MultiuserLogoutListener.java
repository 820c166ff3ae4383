package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

/**
 * Sends the leave request with the current session id, then invites the listed members into a new
 * session, then resets manager state.
 */
final class MultiuserLogoutListener implements DialogInterface.OnClickListener {
    private MultiuserSessionActivity activity;

    MultiuserLogoutListener(MultiuserSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SessionRequests.sendLeaveSession(this.activity.app.manager, this.activity.app.manager.activeSession.valueC);
        MultiuserSessionActivity.access$200(this.activity);
        this.activity.app.manager.resetSession();
        dialog.cancel();
    }
}
