/*
 * Button handler that resets the pending count, cancels the dialog and clears the pending login
 * item without saving anything.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogFactory.pendingCount = 0;
        dialog.cancel();
        LoginActivity.pendingItem = null;
    }
}
