/*
 * Cancel-button handler for a SetpinfoActivity dialog; it keeps the activity but only cancels the
 * dialog, which also fires any cancel listener.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class SetpinfoCancelListener implements DialogInterface.OnClickListener {
    private SetpinfoActivity activity;

    SetpinfoCancelListener(SetpinfoActivity setinfoactivity) {
        activity = setinfoactivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
