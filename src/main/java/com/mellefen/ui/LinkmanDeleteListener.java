/*
 * Passes false to setDialogShowing. It then sends a relation lookup for the user at activity.index
 * in the manager's historyList. The dialog is not cancelled here.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.velvozo.protocol.RelationUserInfoResponse;
import com.downloader.net.SessionRequests;

final class LinkmanDeleteListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    LinkmanDeleteListener(LinkmanMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        LinkmanMenuActivity.setDialogShowing(i, false);
        // activity.index must lie within historyList, or get throws before the request is sent.
        SessionRequests.sendGetUserRelationById(this.activity.app.manager, ((RelationUserInfoResponse) this.activity.app.manager.historyList.get(this.activity.index)).userId);
    }
}
