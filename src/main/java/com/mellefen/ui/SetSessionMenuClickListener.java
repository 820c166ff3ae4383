/*
 * Click handler that opens the options menu of the session settings activity it was built with.
 */
package com.mellefen.ui;

import android.view.View;

final class SetSessionMenuClickListener implements View.OnClickListener {
    private SetSessionActivity activity;

    SetSessionMenuClickListener(SetSessionActivity sessionActivity) {
        this(sessionActivity, (byte) 0);
    }

    private SetSessionMenuClickListener(SetSessionActivity sessionActivity, byte b) {
        activity = sessionActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.openOptionsMenu();
    }
}
