/*
 * Checks the session's download address before opening the download screen. The address is
 * accepted only if it is non-null and has at least 10 characters. Otherwise the pending flag is
 * set, the dialog closes, the activity's onConnected runs and a toast is shown.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class DownloadRetryListener implements DialogInterface.OnClickListener {

    private final AppState hub;
    private final Activity activity;

    DownloadRetryListener(AppState hub, Activity activity) {
        this.hub = hub;
        this.activity = activity;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pending count is reset on both paths.
        DialogFactory.pendingCount = 0;
        if ((hub.userSession.remark == null)
                || (hub.userSession.remark.length() < 10)) {
            // The activity passed in must implement MessageCallback, or the cast below throws
            // ClassCastException.
            DialogFactory.pendingFlag = 1;
            dialog.cancel();
            (((MessageCallback) activity)).onConnected();
            AppState.showToast("下载地址不对");
        } else {
            hub.openActivity(AppState.currentActivity,
                    "download_form");
            dialog.cancel();

        }
    }
}
