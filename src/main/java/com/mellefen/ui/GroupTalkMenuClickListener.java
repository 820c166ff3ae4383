/*
 * Click listener that opens the group talk activity's options menu. The package constructor
 * forwards to a private one that ignores its byte argument.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupTalkMenuClickListener implements View.OnClickListener {
    private GroupTalkActivity activity;

    GroupTalkMenuClickListener(GroupTalkActivity activity) {
        this(activity, (byte) 0);
    }

    private GroupTalkMenuClickListener(GroupTalkActivity activity, byte b) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openOptionsMenu();
    }
}
