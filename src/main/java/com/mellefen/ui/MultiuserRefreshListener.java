/*
 * On click, removes the selected member through the multiuser session activity and then calls
 * onRefresh, so the list is redrawn after the removal.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class MultiuserRefreshListener implements DialogInterface.OnClickListener {
    private MultiuserSessionActivity activity;

    MultiuserRefreshListener(MultiuserSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeSelectedMember();
        this.activity.onRefresh();
    }
}
