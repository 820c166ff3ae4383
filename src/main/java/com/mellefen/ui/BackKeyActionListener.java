/*
 * Handles a dialog's keys. The first Back press (repeat count 0) reports the dismissal through
 * DialogFactory.onDialogDismissed with the owner and activity, then cancels the dialog. Returning
 * true for every key keeps all key events from the dialog's default handling.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyActionListener implements DialogInterface.OnKeyListener {
    private final Activity activity;
    private final AppState owner;

    BackKeyActionListener(AppState owner2, Activity activity2) {
        this.owner = owner2;
        this.activity = activity2;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DialogFactory.onDialogDismissed(this.owner, this.activity);
            dialog.cancel();
        }
        return true;
    }
}
