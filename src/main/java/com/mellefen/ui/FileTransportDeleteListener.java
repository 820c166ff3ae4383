/*
 * Calls the static FileTransportManageActivity.deleteAllTasks with the held activity, then cancels
 * the dialog, so that call finishes before the dialog is cancelled.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class FileTransportDeleteListener implements DialogInterface.OnClickListener {
    private FileTransportManageActivity activity;

    FileTransportDeleteListener(FileTransportManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        FileTransportManageActivity.deleteAllTasks(this.activity);
        i.cancel();
    }
}
