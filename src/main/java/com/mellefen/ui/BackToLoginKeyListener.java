/*
 * Dialog key handler. A first Back press opens wireless settings when the current screen is login,
 * and otherwise navigates to login; in both cases it then cancels the dialog.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackToLoginKeyListener implements DialogInterface.OnKeyListener {
    private final Activity activity;
    private final AppState hub;

    BackToLoginKeyListener(AppState hub, Activity activity) {
        this.hub = hub;
        this.activity = activity;
    }


    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode,
                               KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Repeat count 0 skips auto-repeats from a held key, so the action runs once per
            // press.
            if (event.getRepeatCount() == 0) {
                if (hub.currentScreen.equals("login")) {

                    AppState.openWirelessSettings(activity);

                } else {
                    hub.openActivity(activity, "login");
                }
                dialogInterface.cancel();

            }
        }
        // Returning true consumes every key, Back or not, so the dialog never handles keys itself.
        return true;
    }
}
