/*
 * Forwards every click on the view it is attached to straight to the owning AddGroupManActivity's
 * onConnected method.
 */
package com.mellefen.ui;

import android.view.View;

final class AddGroupManClickListener implements View.OnClickListener {
    private AddGroupManActivity activity;

    AddGroupManClickListener(final AddGroupManActivity addgroupmanactivity) {
        this(addgroupmanactivity, (byte)0);
    }
    /**
     * The byte argument is ignored; the package-private constructor passes 0 only to reach this
     * one.
     */
    private AddGroupManClickListener(final AddGroupManActivity addgroupmanactivity, final byte unused) {
        activity = addgroupmanactivity;
    }

    @Override
    public final void onClick(final View view) {
        activity.onConnected();
    }
}
