/*
 * Key handler for a login dialog that reacts only to a first, non-repeated Back press, resetting
 * the login state and cancelling the dialog. Returning true consumes every key it sees.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoginKeyListener implements DialogInterface.OnKeyListener {
    private LoginActivity activity;

    LoginKeyListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            activity.resetLoginState();
            dialog.cancel();
        }
        return true;
    }
}
