/*
 * On any click, asks the owning ContactListActivity to show the managed dialog it builds for id
 * 12; the listener keeps no state beyond that activity.
 */
package com.mellefen.ui;

import android.view.View;

final class ContactListDialogClickListener implements View.OnClickListener {
    private ContactListActivity activity;

    ContactListDialogClickListener(final ContactListActivity contactlistactivity) {
        this(contactlistactivity, (byte)0);
    }
    private ContactListDialogClickListener(final ContactListActivity contactlistactivity, final byte unused) {
        activity = contactlistactivity;
    }

    @Override
    public final void onClick(final View view) {
        activity.showDialog(12);
    }
}
