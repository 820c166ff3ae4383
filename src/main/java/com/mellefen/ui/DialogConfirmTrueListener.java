/*
 * Passes true to DialogFactory.setShowing, then cancels the dialog, in that order.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class DialogConfirmTrueListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface i, int button) {
        DialogFactory.setShowing(i, true);
        i.cancel();
    }
}
