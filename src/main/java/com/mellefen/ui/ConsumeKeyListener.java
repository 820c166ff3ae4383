/*
 * Swallows every key event sent to the dialog by returning true, whatever the key.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface i, int keyCode, KeyEvent event) {
        return true;
    }
}
