/*
 * Asks the manager to send a wake-up SMS to the user at activity.index in historyList, shows a
 * confirmation toast and cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.velvozo.protocol.RelationUserInfoResponse;

final class WakeRequestListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    WakeRequestListener(LinkmanMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // activity.index must be within historyList, or get throws and neither the toast nor the
        // cancel runs.
        this.activity.app.manager.sendWakeupSms(((RelationUserInfoResponse) this.activity.app.manager.historyList.get(this.activity.index)).userId);
        AppState.showToast("唤醒请求已发送");
        i.cancel();
    }
}
