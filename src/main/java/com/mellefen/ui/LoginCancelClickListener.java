/*
 * Dialog button handler for the login screen that resets the login state and then cancels the
 * dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LoginCancelClickListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    LoginCancelClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.resetLoginState();
        dialog.cancel();
    }
}
