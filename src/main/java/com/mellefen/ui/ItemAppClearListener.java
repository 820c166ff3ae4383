/*
 * Clears AppState.pendingContactOp and DialogFactory.sessionDialog, logs the clearing through
 * Md5.logAppTexrt, and then cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.velvozo.util.Md5;

final class ItemAppClearListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface i, int button) {
        AppState.pendingContactOp = null;
        Md5.logAppTexrt("ItemOpenApp = null");
        DialogFactory.sessionDialog = null;
        i.cancel();
    }
}
