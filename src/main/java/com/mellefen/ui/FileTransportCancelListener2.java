/*
 * Keeps the FileTransportManageActivity it was built with in a field. On any button click, it
 * cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class FileTransportCancelListener2 implements DialogInterface.OnClickListener {
    private FileTransportManageActivity activity;

    FileTransportCancelListener2(FileTransportManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        i.cancel();
    }
}
