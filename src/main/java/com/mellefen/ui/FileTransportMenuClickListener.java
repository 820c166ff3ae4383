/*
 * When the attached view is clicked, it opens the options menu of the held
 * FileTransportManageActivity from code.
 */
package com.mellefen.ui;

import android.view.View;

final class FileTransportMenuClickListener implements View.OnClickListener {
    private FileTransportManageActivity activity;

    FileTransportMenuClickListener(FileTransportManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openOptionsMenu();
    }
}
