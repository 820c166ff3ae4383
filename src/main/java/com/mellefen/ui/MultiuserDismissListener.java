/*
 * Cancels the dialog whose button was pressed, whatever the index. It is constructed with the
 * multiuser session activity.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class MultiuserDismissListener implements DialogInterface.OnClickListener {
    private MultiuserSessionActivity activity;

    MultiuserDismissListener(MultiuserSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
