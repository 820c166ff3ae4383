/*
 * Any click on the attached view calls the owning SetSessionActivity's onConnected method; the
 * private constructor's extra byte argument is ignored.
 */
package com.mellefen.ui;

import android.view.View;

final class SetSessionClickListener implements View.OnClickListener {
    private SetSessionActivity activity;

    SetSessionClickListener(final SetSessionActivity setsessionactivity) {
        this(setsessionactivity, (byte)0);
    }
    private SetSessionClickListener(final SetSessionActivity setsessionactivity, final byte unused) {
        activity = setsessionactivity;
    }

    @Override
    public final void onClick(final View view) {
        activity.onConnected();
    }
}
