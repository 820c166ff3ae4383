/*
 * Handles messages on the given Looper for ShowMutiContentActivity, sharing the static
 * LoginActivity.pendingItem and DialogFactory.pendingCount. What 1 dispatches the message to the
 * manager unless arg1 is 9018, refreshes the activity, and then, if a pending item with index
 * other than -1 exists, has the current activity show dialog 21. What 2 shows a dialog from the
 * message under "group_list", first clearing the pending state when arg1 is not 21.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ShowMultiContentHandler extends Handler {
    private ShowMutiContentActivity activity;

    public ShowMultiContentHandler(final ShowMutiContentActivity showmuticontentactivity, final Looper looper) {
        super(looper);
        activity = showmuticontentactivity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.arg1 != 9018) {
                    activity.pocApp.manager.dispatchMessage(msg);
                }
                activity.onRefresh();
                if (LoginActivity.pendingItem == null || LoginActivity.pendingItem.index == -1) {
                    return;
                }
                break;

            case 2:
                if (LoginActivity.pendingItem != null && LoginActivity.pendingItem.index != -1) {
                    // With a pending item, the message dialog shows only when no count is pending
                    // or the item's index is 0; otherwise control breaks out to show dialog 21
                    // instead.
                    if (DialogFactory.pendingCount == 0 || (LoginActivity.pendingItem != null && LoginActivity.pendingItem.index == 0)) {
                        if (msg.arg1 == 21) {
                            DialogFactory.showDialogFromMessage(activity.pocApp.manager, msg, "group_list");
                            return;
                        } else {
                            DialogFactory.pendingCount = 0;
                            LoginActivity.pendingItem = null;
                            DialogFactory.showDialogFromMessage(activity.pocApp.manager, msg, "group_list");
                            return;
                        }
                    }
                    break;
                } else {
                    DialogFactory.showDialogFromMessage(activity.pocApp.manager, msg, "group_list");
                }
                return;

            default:
                return;
        }
        AppState.currentActivity.showDialog(21);
    }


}
