/*
 * Keeps the LinkmanMenuActivity it was built with in a field. On any button click, it cancels the
 * dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LinkmanMenuCloseListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    LinkmanMenuCloseListener(LinkmanMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        i.cancel();
    }
}
