/*
 * Handles messages for SetWakeupActivity on the Looper it was given. A message with what equal to
 * 2 is handed to DialogFactory.showDialogFromMessage together with the manager and the "login"
 * screen name. Every other what value is ignored.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SetWakeupHandler extends Handler {
    private SetWakeupActivity activity;

    public SetWakeupHandler(SetWakeupActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "login");
                return;
            default:
                return;
        }
    }
}
