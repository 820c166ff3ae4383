/*
 * Handles a tap on a group row's check box in the multi-select list. It reads the box's new state,
 * applies it to the group node at the same position under the activity's root, then rebuilds the
 * selected buttons and refreshes the list.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.CheckBox;

import com.velvozo.protocol.TreeNode;

final class GroupCheckClickListener implements View.OnClickListener {
    private MutiMainExpandableAdapter adapter;
    private final int position;
    private final CheckBox checkBox;

    GroupCheckClickListener(MutiMainExpandableAdapter adapter, int position, CheckBox checkBox) {
        this.adapter = adapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        String groupId = "g" + this.position;
        Boolean isChecked;
        if (this.checkBox.isChecked()) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        // The position indexes rootNode.children directly, so it must be a group position taken
        // from this adapter.
        TreeNode group = (TreeNode) this.adapter.activity.rootNode.children.get(this.position);
        adapter.activity.setSelected(group, isChecked);
        adapter.activity.rebuildSelectedButtons();
        adapter.notifyDataSetChanged();
    }
}
