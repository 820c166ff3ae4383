/*
 * Cancels the dialog, then calls onConnected on the wrapped activity. That activity must implement
 * MessageCallback, or the cast throws ClassCastException.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ActivityDialogListener(Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        ((MessageCallback) this.activity).onConnected();
    }
}
