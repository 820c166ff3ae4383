/*
 * Cancel-button handler for a FindPassWordActivity dialog; it keeps the activity but only cancels
 * the dialog, which also fires any cancel listener.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class FindPassWordCancelListener implements
        android.content.DialogInterface.OnClickListener {
    private FindPassWordActivity activity;

    FindPassWordCancelListener(FindPassWordActivity findPassWordActivity) {
        activity = findPassWordActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
