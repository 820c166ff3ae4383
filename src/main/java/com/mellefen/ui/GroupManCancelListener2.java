/*
 * Cancel-button handler for a GroupManMenuActivity dialog; it keeps the activity but only cancels
 * the dialog, which also fires any cancel listener.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManCancelListener2 implements
        android.content.DialogInterface.OnClickListener {
    private GroupManMenuActivity activity;

    GroupManCancelListener2(GroupManMenuActivity groupmanmenuactivity) {
        activity = groupmanmenuactivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
