/*
 * Dialog button handler that cancels the dialog whose button was pressed, whichever button that
 * was.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class CancelDialogListener4 implements DialogInterface.OnClickListener {
    private MutiMainActivity activity;

    CancelDialogListener4(MutiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
