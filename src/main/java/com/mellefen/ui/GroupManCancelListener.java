/*
 * Dialog button listener for the group member list. It cancels the dialog that fired, whatever
 * button index is passed, and takes the list activity at construction.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManCancelListener implements DialogInterface.OnClickListener {
    private GroupManListActivity activity;

    GroupManCancelListener(GroupManListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
