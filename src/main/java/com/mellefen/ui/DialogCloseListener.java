/*
 * Cancels the dialog on any button click, whichever button fires.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface i, int button) {
        i.cancel();
    }
}
