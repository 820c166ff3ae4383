/*
 * On a view click, opens the options menu of the wrapped ContactListActivity. The public
 * constructor delegates to a private one that ignores its byte argument.
 */
package com.mellefen.ui;

import android.view.View;

final class ContactListMenuListener implements View.OnClickListener {
    private ContactListActivity activity;

    ContactListMenuListener(ContactListActivity activity2) {
        this(activity2, (byte) 0);
    }

    private ContactListMenuListener(ContactListActivity activity2, byte b) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openOptionsMenu();
    }
}
