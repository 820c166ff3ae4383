/*
 * Consumes Back at any repeat count, so Back cannot close the dialog. Every other key returns
 * false and gets the dialog's default handling.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyConsumeListener implements DialogInterface.OnKeyListener {
    BackKeyConsumeListener() {
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
