/*
 * On any button, passes 0 with true to DialogFactory.handleInviteResponse for the owner, then
 * cancels the dialog. The response call runs before the cancel.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private final AppState owner;

    ConfirmDialogListener(AppState owner2) {
        this.owner = owner2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        DialogFactory.handleInviteResponse(this.owner, 0, true);
        dialog.cancel();
    }
}
