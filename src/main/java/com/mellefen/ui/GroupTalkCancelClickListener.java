/*
 * Dialog button handler for the group talk screen that only cancels the dialog and leaves the
 * session as it is.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupTalkCancelClickListener implements DialogInterface.OnClickListener {
    private GroupTalkActivity activity;

    GroupTalkCancelClickListener(GroupTalkActivity groupTalkActivity) {
        activity = groupTalkActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
