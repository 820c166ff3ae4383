/*
 * Looper-bound handler for SetPasswordActivity. What 1 with arg1 9006 reports success to the
 * activity, then shows the dialog for the message under "login". Other what-1 messages go to the
 * manager and refresh the view. What 2 only shows a dialog under "login".
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SetPasswordHandler extends Handler {
    private SetPasswordActivity activity;

    public SetPasswordHandler(SetPasswordActivity activity, Looper looper){
        super(looper);
        this.activity = activity;
    }
    @Override
    public final void handleMessage(Message message) {
        switch(message.what){
            case 1:
                if(message.arg1 == 9006) {
                    this.activity.onSetPasswordSuccess();
                    DialogFactory.showDialogFromMessage(this.activity.app.manager, message,"login");
                    return;
                }else{
                    activity.app.manager.dispatchMessage(message);
                    activity.onRefresh();
                    return;
                }
            case 2:
                DialogFactory.showDialogFromMessage(this.activity.app.manager, message, "login");
            default:
                return;
        }
    }
}
