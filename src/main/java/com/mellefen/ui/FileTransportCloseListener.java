/*
 * Keeps the FileTransportManageActivity it was built with in a field. On any button click, it
 * cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class FileTransportCloseListener implements DialogInterface.OnClickListener {
    private FileTransportManageActivity activity;

    FileTransportCloseListener(FileTransportManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        i.cancel();
    }
}
