/*
 * Dialog button handler that appends AppState.pttData.title to the activity's content input
 * through appendHtml when it is non-null and non-empty, then cancels the dialog in every case.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionCopyClickListener implements DialogInterface.OnClickListener {
    private TalkSessionActivity activity;

    TalkSessionCopyClickListener(final TalkSessionActivity talksessionactivity) {
        activity = talksessionactivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (AppState.pttData.title != null&& !AppState.pttData.title.equals("")) {
            activity.appendHtml(null, activity.contentInput, AppState.pttData.title);
        }
        dialog.cancel();
    }
}
