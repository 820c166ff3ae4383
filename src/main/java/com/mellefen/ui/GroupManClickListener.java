/*
 * Click handler that opens the group manager list activity's options menu for any view it is
 * attached to.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupManClickListener implements View.OnClickListener
{
    private GroupManListActivity activity;
    
     GroupManClickListener(final GroupManListActivity activitySource) {
        this.activity = activitySource;
		
    }
    
    @Override
    public void onClick(final View view) {
        activity.openOptionsMenu();
    }
}
