/*
 * On confirm, tells the server to leave the manager's active session by its valueC, has the
 * activity request online members again, resets the manager's session and cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

final class GroupManExitListener implements DialogInterface.OnClickListener {
    private GroupManListActivity activity;

    GroupManExitListener(GroupManListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The leave request reads activeSession.valueC before resetSession is called further down,
        // so this order of steps must be kept.
        SessionRequests.sendLeaveSession(this.activity.app.manager, this.activity.app.manager.activeSession.valueC);
        this.activity.requestOnlineMembers();
        this.activity.app.manager.resetSession();
        dialog.cancel();
    }
}
