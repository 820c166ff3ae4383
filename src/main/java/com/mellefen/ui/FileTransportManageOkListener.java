/*
 * On confirm, acts on the activity's currentItem only while its state is 1: an outgoing item (flag
 * 0) is paused, set back to state 0 and has its send-task reference removed by index and file
 * name, while any other item is paused and cancelled. The activity then refreshes its count; for
 * other states only a toast is shown. The dialog is cancelled in every case.
 */
package com.mellefen.ui;

import android.view.View;

final class FileTransportManageOkListener implements View.OnClickListener {
    private FileTransportManageActivity activity;

    FileTransportManageOkListener(final FileTransportManageActivity filetransportmanageactivity) {
        this(filetransportmanageactivity, (byte)0);
    }

    private FileTransportManageOkListener(final FileTransportManageActivity filetransportmanageactivity, final byte x) {
        activity = filetransportmanageactivity;
    }

    @Override
    public final void onClick(final View view) {
        if (activity.currentItem.state == 1) {
            if (activity.currentItem.flag == 0) {
                activity.currentItem.state = 0;
                activity.currentItem.paused = true;
                activity.app.manager.removeSendTaskRef(activity.currentItem.index, activity.currentItem.fileName);
            } else {
                activity.currentItem.paused = true;
                activity.currentItem.cancel();
            }
            activity.refreshCount();
        } else {
            AppState.showToast("\u65E0\u6548\u64CD\u4F5C");
        }
        activity.dialog.cancel();
    }
}
