package com.mellefen.ui;

import android.view.View;

import com.downloader.net.SessionRequests;

/**
 * Click handler that drops the activity's currentItem transfer and closes its dialog.
 */
final class TransportActionListener implements View.OnClickListener {
    private FileTransportManageActivity activity;

    TransportActionListener(FileTransportManageActivity activity2) {
        this(activity2, (byte) 0);
    }

    private TransportActionListener(FileTransportManageActivity activity2, byte b) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View v) {
        // For state 1, direction 0 marks state 0 and releases the send task reference. Any other
        // direction cancels the item itself.
        if (this.activity.currentItem.state == 1) {
            if (this.activity.currentItem.flag == 0) {
                this.activity.currentItem.state = 0;
                this.activity.app.manager.removeSendTaskRef(this.activity.currentItem.index, this.activity.currentItem.fileName);
            } else {
                this.activity.currentItem.cancel();
            }
        }
        // For direction 1 outside state 4, sendFile goes out with code 2 before the message is
        // removed.
        if (this.activity.currentItem.flag == 1 && this.activity.currentItem.state != 4) {
            SessionRequests.sendFileControl(this.activity.app.manager, this.activity.currentItem.taskId, (byte) 2);
        }
        this.activity.app.manager.removeMessage(this.activity.currentItem.index, this.activity.currentItem.fileName, this.activity.currentItem);
        this.activity.refreshCount();
        this.activity.dialog.cancel();
    }
}
