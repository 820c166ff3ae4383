/*
 * Has the manager send a wake-up SMS to the activity's contact by userId, shows a confirmation
 * toast, and cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class WakeRequestListener2 implements DialogInterface.OnClickListener {
    private ContactItemMenuActivity activity;

    WakeRequestListener2(ContactItemMenuActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.app.manager.sendWakeupSms(this.activity.contact.userId);
        AppState.showToast("唤醒请求已发送");
        dialog.cancel();
    }
}
