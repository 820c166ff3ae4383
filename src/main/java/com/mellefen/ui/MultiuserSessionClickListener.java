/*
 * Click handler that opens the multi-user session activity's options menu whenever the view it is
 * attached to is clicked.
 */
package com.mellefen.ui;

import android.view.View;

final class MultiuserSessionClickListener implements View.OnClickListener
{
    private MultiuserSessionActivity activity;
    
    MultiuserSessionClickListener(final MultiuserSessionActivity activitySource) {
        this.activity = activitySource;
    }
    
    
    @Override
    public void onClick(final View view) {
        activity.openOptionsMenu();
    }
}
