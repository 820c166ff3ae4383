/*
 * On any button, passes -1 with true to DialogFactory.handleInviteResponse, then cancels the
 * dialog. ConfirmDialogListener differs only in passing 0.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class CancelDialogListener3 implements DialogInterface.OnClickListener {
    private final AppState owner;

    CancelDialogListener3(AppState owner2) {
        this.owner = owner2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        DialogFactory.handleInviteResponse(this.owner, -1, true);
        dialog.cancel();
    }
}
