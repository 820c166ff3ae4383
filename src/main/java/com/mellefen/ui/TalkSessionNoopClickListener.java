/*
 * Dialog button handler that does nothing on click; with a standard AlertDialog button, the dialog
 * still closes by default.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionNoopClickListener implements DialogInterface.OnClickListener {
    private TalkSessionActivity activity;

    TalkSessionNoopClickListener(final TalkSessionActivity talksessionactivity) {
        activity = talksessionactivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
