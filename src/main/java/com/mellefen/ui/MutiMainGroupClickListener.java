/*
 * Toggles selection of a whole group when its node has type 1, and consumes the click by returning
 * true, which stops the list from expanding or collapsing it. Groups of other types return false
 * and expand or collapse normally.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.velvozo.protocol.TreeNode;

final class MutiMainGroupClickListener implements ExpandableListView.OnGroupClickListener {
    private MutiMainActivity activity;

    MutiMainGroupClickListener(MutiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        boolean handled = false;
        TreeNode group = (TreeNode) activity.rootNode.children.get(groupPosition);
        if (group.type == 1) {
            handled = true;
            if (group.active) {
                activity.setSelected(group, false);
            } else {
                activity.setSelected(group, true);
            }

            activity.rebuildSelectedButtons();
            activity.expandAdapter.notifyDataSetChanged();
        }

        return handled;
    }
}
