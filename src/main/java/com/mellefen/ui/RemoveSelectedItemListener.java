/*
 * On click, removes one node from the shared visible-items list and refreshes the activity.
 */
package com.mellefen.ui;

import android.view.View;

import com.velvozo.protocol.TreeNode;

final class RemoveSelectedItemListener implements
        android.view.View.OnClickListener {
    private final TreeNode item;
    private ShowMutiContentActivity activity;

    RemoveSelectedItemListener(ShowMutiContentActivity showmuticontentactivity,
                               TreeNode treenode) {
        activity = showmuticontentactivity;
        item = treenode;
    }

    @Override
    public final void onClick(View view) {
        TreeNode treenode = item;
        // A node matches only if both id and type are equal. Only the first match is marked
        // inactive and removed, and the loop stops right away, so the index shift after removal
        // never skips an element.
        for (int i = 0; i < AppState.pttData.visibleItems.size(); i++) {
            TreeNode treenode1 = (TreeNode) (AppState.pttData.visibleItems.get(i));
            if (treenode1.id == treenode.id && treenode.type == treenode1.type) {
                treenode1.active = false;
                AppState.pttData.visibleItems.remove(i);
                break;
            }
        }
        // The refresh runs even when no node matched.
        activity.refreshContent();
    }
}
