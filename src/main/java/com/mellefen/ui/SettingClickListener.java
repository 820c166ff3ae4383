/*
 * Click handler for the settings screen that calls the activity's onConnected for any view it is
 * attached to.
 */
package com.mellefen.ui;

import android.view.View;

final class SettingClickListener implements View.OnClickListener
{
    private SettingActivity activity;
    
    SettingClickListener(final SettingActivity activitySource) {
        this.activity = activitySource;
		
    }
    
    
    @Override
    public void onClick(final View view) {
        activity.onConnected();
    
    }
}
