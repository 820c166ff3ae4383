/*
 * Click handler that asks the group list activity to show its dialog with id 12, whatever view was
 * clicked.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupListClickListener implements View.OnClickListener
{
    private GroupListActivity activity;
    
       GroupListClickListener(final GroupListActivity activitySource) {
        this.activity = activitySource;
    }
    
    @Override
    public void onClick(final View view) {
        activity.showDialog(12);
    }
}
