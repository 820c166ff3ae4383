/*
 * Click handler that opens the talk log list activity's options menu for any view it is attached
 * to.
 */
package com.mellefen.ui;

import android.view.View;

final class TalkLogListClickListener implements View.OnClickListener
{
    private TalkLogListActivity activity;
    
    TalkLogListClickListener(final TalkLogListActivity activitySource) {
        this.activity = activitySource;
    }
    
    
    @Override
    public void onClick(final View view) {
        activity.openOptionsMenu();
    }
}
