/*
 * On any button click, it resets LoginActivity.needsRelogin to 0 and then cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LoginCancelListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface i, int button) {
        LoginActivity.needsRelogin = 0;
        i.cancel();
    }
}
