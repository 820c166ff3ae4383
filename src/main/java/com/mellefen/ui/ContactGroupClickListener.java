/*
 * Click handler that forwards any click on its view to the contact group list activity's
 * navigateUp, whichever view was clicked.
 */
package com.mellefen.ui;

import android.view.View;

final class ContactGroupClickListener implements View.OnClickListener
{
    private ContactGroupListActivity activity;
    
      ContactGroupClickListener(final ContactGroupListActivity activitySource) {
        this.activity = activitySource;
    }
    
    @Override
    public void onClick(final View view) {
        this.activity.navigateUp();
    }
}
