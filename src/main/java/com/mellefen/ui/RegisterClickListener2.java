/*
 * Click handler on the register screen that asks the manager to open the register_info_form screen
 * from the current activity.
 */
package com.mellefen.ui;

import android.view.View;

final class RegisterClickListener2 implements View.OnClickListener
{
    private RegisterActivity activity;
    
     RegisterClickListener2(final RegisterActivity activitySource) {
        this.activity = activitySource;
      }
    
    
    @Override
    public void onClick(final View view) {
        activity.app.manager.openActivity(AppState.currentActivity, "register_info_form");
    }
}
