/*
 * Passes true to LinkmanMenuActivity.setDialogShowing for the clicked dialog, then cancels it.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LinkmanDismissListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    LinkmanDismissListener(LinkmanMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        LinkmanMenuActivity.setDialogShowing(i, true);
        i.cancel();
    }
}
