/*
 * Dialog button handler that leaves the active group talk. It sends a leave request for the active
 * session's valueC, closes the activity's dialogs, resets the manager's session and then cancels
 * the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import com.downloader.net.SessionRequests;

final class GroupTalkExitClickListener implements DialogInterface.OnClickListener {
    private GroupTalkActivity activity;

    GroupTalkExitClickListener(GroupTalkActivity groupTalkActivity) {
        activity = groupTalkActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SessionRequests.sendLeaveSession(activity.app.manager,
                activity.app.manager.activeSession.valueC);
        activity.dismissDialogs();
        activity.app.manager.resetSession();
        dialog.cancel();
    }
}
