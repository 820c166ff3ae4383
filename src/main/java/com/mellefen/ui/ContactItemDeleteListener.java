/*
 * Sends a leave request for the manager's active session, lets the activity run callContact, then
 * resets the manager's session state and cancels the dialog. The session id is read from
 * activeSession before resetSession runs.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

final class ContactItemDeleteListener implements DialogInterface.OnClickListener {
    private ContactItemMenuActivity activity;

    ContactItemDeleteListener(ContactItemMenuActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        SessionRequests.sendLeaveSession(this.activity.app.manager, this.activity.app.manager.activeSession.valueC);
        this.activity.callContact();
        this.activity.app.manager.resetSession();
        dialog.cancel();
    }
}
