/*
 * Looper-bound handler for SettingActivity. What 1 goes to pocApp.manager.dispatchMessage,
 * followed by onRefresh. What 2 shows a dialog from the message under the "group_list" tag. Any
 * other code is ignored.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//设置信息处理Handler
final class SettingHandler extends Handler {
    private SettingActivity activity;

    public SettingHandler(SettingActivity settingActivity, Looper looper){
        super(looper);
        this.activity = settingActivity;
    }
    @Override
    public final void handleMessage(Message message) {
        switch(message.what){
            case 1:
                activity.pocApp.manager.dispatchMessage(message);
                activity.onRefresh();
                return;
            case 2:
                DialogFactory.showDialogFromMessage(this.activity.pocApp.manager, message, "group_list");
            default:
                return;
        }
    }
}
