/*
 * Deselects the node bound at construction whenever its view is clicked, then refreshes the
 * activity's buttons and expandable list so both show the change.
 */
package com.mellefen.ui;

import android.view.View;

import com.velvozo.protocol.TreeNode;

final class MutiMainItemClickListener implements View.OnClickListener {
    private MutiMainActivity activity;
    private final TreeNode item;

    MutiMainItemClickListener(MutiMainActivity activity, TreeNode item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        activity.setSelected(item, false);
        activity.refreshButtons();
        activity.expandAdapter.notifyDataSetChanged();
    }
}
