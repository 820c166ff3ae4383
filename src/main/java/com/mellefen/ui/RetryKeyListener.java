/*
 * Back-key handler for a retry dialog. A first Back press resets the pending count, sets the
 * pending flag to 1, cancels the dialog and calls the activity's onConnected; every key event is
 * consumed.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class RetryKeyListener implements android.content.DialogInterface.OnKeyListener {
    private final Activity activity;

    RetryKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode,
                               KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                DialogFactory.pendingCount = 0;
                DialogFactory.pendingFlag = 1;
                // The activity must implement MessageCallback, or the cast below throws.
                dialogInterface.cancel();
                (((MessageCallback) activity)).onConnected();
            }
        }
        return true;
    }
}
