/*
 * Runs on the given Looper and routes messages by what: 1 goes to the app manager's
 * dispatchMessage, 2 shows a dialog built from the message under the "login" tag, and other codes
 * are ignored.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SendSmsHandler extends Handler {
    private SendSmsActivity activity;

    public SendSmsHandler(final SendSmsActivity sendsmsactivity, final Looper looper) {
        super(looper);
        activity = sendsmsactivity;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch(message.what) {
        case 1:
            activity.app.manager.dispatchMessage(message);
            return;

        case 2:
            DialogFactory.showDialogFromMessage(activity.app.manager, message, "login");
            return;
        }
    }
}
