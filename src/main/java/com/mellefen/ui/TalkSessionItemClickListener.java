/*
 * Passes each item click from the adapter view to TalkSessionActivity.onGridItemClick with only
 * the clicked position; the clicked view and row id are not used.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.AdapterView;

final class TalkSessionItemClickListener implements AdapterView.OnItemClickListener {
    private TalkSessionActivity activity;

    TalkSessionItemClickListener(final TalkSessionActivity talksessionactivity) {
        activity = talksessionactivity;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long l) {
        TalkSessionActivity.onGridItemClick(activity, position);
    }
}
