/*
 * Toggles a tapped child's selection when its group has type 0, then marks that group inactive and
 * removes it from the selection. Buttons and the list are refreshed for every child tap, and
 * returning false leaves the click unconsumed for the list view.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.velvozo.protocol.TreeNode;

final class MutiMainChildClickListener implements ExpandableListView.OnChildClickListener {
    private MutiMainActivity activity;

    MutiMainChildClickListener(MutiMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        TreeNode group = (TreeNode) activity.rootNode.children.get(groupPosition);
        if (group.type == 0) {
            TreeNode child = (TreeNode) group.children.get(childPosition);
            if (child.active) {
                activity.setSelected(child, false);
            } else {
                activity.setSelected(child, true);
            }

            group.active = false;
            MutiMainActivity.removeFromSelection(group);
        }

        activity.rebuildSelectedButtons();
        activity.expandAdapter.notifyDataSetChanged();
        return false;
    }
}
