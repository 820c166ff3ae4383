/*
 * On any button (whichButton is not checked), reports the dismissal through
 * DialogFactory.onDialogDismissed with the owner and activity, then cancels the dialog. This is
 * the click counterpart of BackKeyActionListener.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogActionListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final AppState owner;

    DialogActionListener(AppState owner2, Activity activity2) {
        this.owner = owner2;
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        DialogFactory.onDialogDismissed(this.owner, this.activity);
        dialog.cancel();
    }
}
