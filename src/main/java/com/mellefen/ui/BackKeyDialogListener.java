/*
 * On the first Back press (repeat count 0), passes -1 and false to
 * DialogFactory.handleInviteResponse, then cancels the dialog. Every key event, Back or not, is
 * consumed by returning true.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDialogListener implements DialogInterface.OnKeyListener {
    private final AppState owner;

    BackKeyDialogListener(AppState owner2) {
        this.owner = owner2;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DialogFactory.handleInviteResponse(this.owner, -1, false);
            dialog.cancel();
        }
        return true;
    }
}
