/*
 * Click handler that forwards a view click to the onConnected callback of the wakeup settings
 * activity.
 */
package com.mellefen.ui;

import android.view.View;

final class WakeupClickListener implements View.OnClickListener {
    private SetWakeupActivity activity;

    WakeupClickListener(SetWakeupActivity wakeupActivity) {
        this(wakeupActivity, (byte) 0);
    }

    private WakeupClickListener(SetWakeupActivity wakeupActivity, byte b) {
        activity = wakeupActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onConnected();
    }
}
