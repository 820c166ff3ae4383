/*
 * Dialog button handler that closes the login dialogs, schedules another login attempt through the
 * shared manager with a delay argument of 500, and cancels this dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LoginRetryClickListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    LoginRetryClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dismissLoginDialogs();
        activity.scheduleLoginRetry(activity.app.manager, 500L);
        dialog.cancel();
    }
}
