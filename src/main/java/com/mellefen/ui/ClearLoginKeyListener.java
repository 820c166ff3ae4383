/*
 * On a first Back press, resets the shared pending count, cancels the dialog and clears the
 * pending login item; every key event is consumed.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ClearLoginKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode,
                               KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                DialogFactory.pendingCount = 0;
                dialogInterface.cancel();
                LoginActivity.pendingItem = null;

            }
        }
        return true;
    }
}
