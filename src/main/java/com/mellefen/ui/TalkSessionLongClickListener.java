/*
 * On a long press, opens the activity's paste dialog and returns true, marking the event consumed
 * so no normal click follows it.
 */
package com.mellefen.ui;

import android.view.View;

final class TalkSessionLongClickListener implements View.OnLongClickListener{
    private TalkSessionActivity activity;

    TalkSessionLongClickListener(final TalkSessionActivity talksessionactivity) {
        activity = talksessionactivity;
    }

    @Override
    public final boolean onLongClick(final View view) {
        TalkSessionActivity.showPasteDialog(activity);
        return true;
    }
}
