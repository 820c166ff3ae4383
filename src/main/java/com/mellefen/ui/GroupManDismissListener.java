/*
 * Button listener for group member list dialogs that cancels the dialog it is attached to, for any
 * value of which.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManDismissListener implements DialogInterface.OnClickListener {
    private GroupManListActivity activity;

    GroupManDismissListener(GroupManListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
