/*
 * Dialog button handler for the login screen that resets the login state before cancelling the
 * dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LoginDismissClickListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    LoginDismissClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.resetLoginState();
        dialog.cancel();
    }
}
