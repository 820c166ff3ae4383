/*
 * Dialog button handler for the talk log info screen that cancels the dialog when its button is
 * pressed.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkLogInfoCancelListener implements DialogInterface.OnClickListener
{
    private TalkLogInfoActivity activity;
    
    TalkLogInfoCancelListener(final TalkLogInfoActivity activitySource) {
        this.activity = activitySource;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
    }
}
