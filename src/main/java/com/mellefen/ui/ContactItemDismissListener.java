/*
 * On any button, the whole effect is cancelling the dialog. The ContactItemMenuActivity passed in
 * is only stored.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class ContactItemDismissListener implements DialogInterface.OnClickListener {
    private ContactItemMenuActivity activity;

    ContactItemDismissListener(ContactItemMenuActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
