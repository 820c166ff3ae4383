/*
 * Button handler that cancels its dialog, so any cancel listener on the dialog also runs.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class CancelDialogListener2 implements
        android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
