/*
 * Lets the re-login dialog take the user where they can reconnect, then cancels the dialog in both
 * cases.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class ReLoginDialogListener implements DialogInterface.OnClickListener {
    private final AppState owner;
    private final Activity activity;

    ReLoginDialogListener(AppState owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // On the login screen it opens the wireless settings. On any other screen it navigates to
        // the login screen.
        if (this.owner.currentScreen.equals("login")) {
            AppState.openWirelessSettings(this.activity);
        } else {
            this.owner.openActivity(this.activity, "login");
        }
        i.cancel();
    }

}
