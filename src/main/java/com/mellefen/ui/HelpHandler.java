/*
 * Handler for the help screen on the given looper. Messages with what 1 go to the shared manager
 * and then refresh the screen, and what 2 becomes a dialog tagged group_list. Any other what is
 * ignored.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class HelpHandler extends Handler {
    private HelpActivity activity;

    public HelpHandler(HelpActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.app.manager.dispatchMessage(msg);
                this.activity.onRefresh();
                break;
            case 2:
                DialogFactory.showDialogFromMessage(activity.app.manager, msg, "group_list");
                break;
        }
    }
}
