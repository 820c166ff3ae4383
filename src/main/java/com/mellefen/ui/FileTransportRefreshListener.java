/*
 * On any button click, it calls openTalkTab on the held FileTransportManageActivity and then
 * cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class FileTransportRefreshListener implements DialogInterface.OnClickListener {
    private FileTransportManageActivity activity;

    FileTransportRefreshListener(FileTransportManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        this.activity.openTalkTab();
        i.cancel();
    }
}
