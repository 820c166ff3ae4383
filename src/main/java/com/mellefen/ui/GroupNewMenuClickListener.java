/*
 * Click handler that opens GroupNewActivity's options menu on demand, so an on-screen view can
 * show it.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupNewMenuClickListener implements View.OnClickListener {

    private GroupNewActivity activity;

    GroupNewMenuClickListener(GroupNewActivity groupnewactivity) {
        // The byte argument is discarded; it only selects the private constructor.
        this(groupnewactivity, (byte) 0);
    }

    private GroupNewMenuClickListener(GroupNewActivity groupnewactivity,
                                      byte byte0) {
        activity = groupnewactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.openOptionsMenu();
    }

}
