package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoginBackKeyListener2 implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface i, int keyCode, KeyEvent event) {
        // Only the first event of a back press resets the flag. Every key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LoginActivity.needsRelogin = 0;
            i.cancel();
        }
        return true;
    }
}
