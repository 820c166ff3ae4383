/*
 * Dialog button handler that cancels the dialog it was clicked in and does nothing else, whichever
 * button was pressed.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class FileSendCancelListener2 implements DialogInterface.OnClickListener {
    private FileSendActivity activity;

    FileSendCancelListener2(final FileSendActivity fileActivity) {
        activity = fileActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }


}
