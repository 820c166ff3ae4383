/*
 * Key handler for a login dialog. A first Back press, not an auto-repeat, resets the login state
 * and cancels the dialog. Every key returns true, so none reaches the dialog's own handling.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoginBackKeyListener3 implements DialogInterface.OnKeyListener {
    private LoginActivity activity;

    LoginBackKeyListener3(LoginActivity loginActivity) {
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
