/*
 * On a view click, asks the wrapped downloadmyptt activity to show its managed dialog with id 12.
 * The private constructor ignores its byte argument.
 */
package com.mellefen.ui;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
    private downloadmyptt activity;

    DownloadClickListener(downloadmyptt activity2) {
        this(activity2, (byte) 0);
    }

    private DownloadClickListener(downloadmyptt activity2, byte b) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showDialog(12);
    }
}
