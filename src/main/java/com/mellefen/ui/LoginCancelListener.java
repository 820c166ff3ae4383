/*
 * Button handler that resets the shared dialog type to 0, opens the login screen from the given
 * activity and then cancels the dialog.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final AppState hub;

    LoginCancelListener(AppState hub, Activity activity) {
        this.hub = hub;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DialogFactory.dialogType = 0;
        hub.openActivity(activity, "login");
        dialogInterface.cancel();
    }

}
