/*
 * When the attached view is clicked, it opens the options menu of the held GroupListActivity from
 * code.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupListMenuClickListener implements View.OnClickListener {
    private GroupListActivity activity;

    GroupListMenuClickListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openOptionsMenu();
    }
}
