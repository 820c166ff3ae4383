/*
 * Handles messages on the given looper for a contact group list screen: kind 1 goes to the shared
 * manager and then refreshes the screen, and kind 2 shows a dialog built from the message.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContactGroupHandler extends Handler {
    private ContactGroupListActivity activity;

    public ContactGroupHandler(ContactGroupListActivity groupListActivity,
            Looper looper) {
        super(looper);
        activity = groupListActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        default:
            return;

        case 1:
            activity.app.manager.dispatchMessage(msg);
            activity.onRefresh();
            return;

        // Kind 2 falls out of the switch to reach the dialog call below; every other kind has
        // already returned.
        case 2:
        }
        DialogFactory.showDialogFromMessage(activity.app.manager, msg,
                "linkman_list");
    }
}
