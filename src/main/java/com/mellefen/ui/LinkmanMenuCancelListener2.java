/*
 * Dialog button handler for the contact menu screen that only cancels the dialog and changes
 * nothing else.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LinkmanMenuCancelListener2 implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    LinkmanMenuCancelListener2(LinkmanMenuActivity linkmanActivity) {
        activity = linkmanActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
