/*
 * Passes false to DialogFactory.setShowing for the clicked dialog and does not cancel it.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class DialogCloseFlagListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface i, int button) {
        DialogFactory.setShowing(i, false);
    }
}
