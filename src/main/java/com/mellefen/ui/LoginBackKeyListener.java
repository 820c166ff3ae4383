/*
 * On a first Back press, resets the shared dialog type to 0, navigates to the login screen and
 * cancels the dialog. Returning true consumes every key event.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoginBackKeyListener implements DialogInterface.OnKeyListener {
    private final Activity activity;
    private final AppState hub;

    LoginBackKeyListener(AppState hub, Activity activity) {
        this.hub = hub;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode,
                               KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Repeat count 0 skips auto-repeats from a held key, so navigation happens once.
            if (event.getRepeatCount() == 0) {
                DialogFactory.dialogType = 0;

                hub.openActivity(activity, "login");
                dialogInterface.cancel();
            }
        }
        return true;
    }
}
