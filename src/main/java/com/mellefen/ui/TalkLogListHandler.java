/*
 * Handles messages for TalkLogListActivity on the Looper it was given. A message with what equal
 * to 1 is passed to the manager and then triggers a list refresh. A message with what equal to 2
 * builds a dialog for the "talklog_list" screen. Every other what value is ignored.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TalkLogListHandler extends Handler {
    private TalkLogListActivity activity;

    public TalkLogListHandler(TalkLogListActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The manager handles the message first, so onRefresh runs only after that
                // handling has completed.
                this.activity.app.manager.dispatchMessage(msg);
                this.activity.onRefresh();
                return;
            case 2:
                DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "talklog_list");
                return;
            default:
                return;
        }
    }
}
