/*
 * Checks the session's download address, which must be non-null and at least 10 characters. A bad
 * address clears the pending login item and shows a toast; a good one opens the download screen.
 * The dialog is cancelled either way.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class DownloadUrlListener implements DialogInterface.OnClickListener {

    private final AppState hub;

    DownloadUrlListener(AppState hub) {
        this.hub = hub;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogFactory.pendingCount = 0;

        if ((hub.userSession.remark == null)
                || (hub.userSession.remark.length() < 10)) {
            LoginActivity.pendingItem = null;
            AppState.showToast("下载地址不对");
        } else {
            // Navigation starts from the static AppState.currentActivity, so that field must hold
            // a live activity.
            hub.openActivity(AppState.currentActivity,
                    "download_form");
        }
        dialog.cancel();
    }

}
