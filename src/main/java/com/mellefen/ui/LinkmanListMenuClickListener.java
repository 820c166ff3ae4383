/*
 * Opens the owning LinkmanListActivity's options menu on any click of the view it is attached to,
 * keeping no state beyond that activity.
 */
package com.mellefen.ui;

import android.view.View;

final class LinkmanListMenuClickListener implements View.OnClickListener {
    private LinkmanListActivity activity;

    LinkmanListMenuClickListener(final LinkmanListActivity linkmanlistactivity) {
        this(linkmanlistactivity, (byte)0);
    }

    private LinkmanListMenuClickListener(final LinkmanListActivity linkmanlistactivity, final byte x) {
        activity = linkmanlistactivity;
    }

    @Override
    public final void onClick(final View view) {
        activity.openOptionsMenu();
    }
}
