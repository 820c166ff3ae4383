/*
 * On any button, the only effect is cancelling the dialog. The ContactItemMenuActivity given to
 * the constructor is held in a field.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class ContactItemCancelListener implements DialogInterface.OnClickListener {
    private ContactItemMenuActivity activity;

    ContactItemCancelListener(ContactItemMenuActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
