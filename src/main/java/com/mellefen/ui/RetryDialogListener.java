/*
 * Button handler that resets the pending count, sets the pending flag to 1, cancels the dialog and
 * calls the activity's onConnected.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class RetryDialogListener implements android.content.DialogInterface.OnClickListener {
    private final Activity activity;

    RetryDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DialogFactory.pendingCount = 0;
        DialogFactory.pendingFlag = 1;
        // The activity must implement MessageCallback, or the cast below throws
        // ClassCastException.
        dialogInterface.cancel();
        (((MessageCallback) activity)).onConnected();
    }
}
