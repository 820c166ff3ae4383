/*
 * Looper-bound handler for GroupListActivity that cancels the activity's dialogs on every message.
 * For what 1 with arg1 9018, status 0 builds a TimedEvent from the packet value and enters a
 * session, while 5106 and other statuses become toasts. Other what-1 messages go to the manager.
 * What 2 shows a dialog from the message, gated by the pending login item and
 * DialogFactory.pendingCount.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.TimedEvent;

final class GroupListHandler extends Handler {
    private GroupListActivity activity;

    public GroupListHandler(GroupListActivity groupListActivity, Looper looper){
        super(looper);
        this.activity = groupListActivity;
    }
    @Override
    public final void handleMessage(Message message) {
        // This runs before the switch, so even an unhandled what cancels the activity's dialogs.
        activity.cancelDialogs();
        switch (message.what) {

            case 1:
                if(message.arg1 == 9018){
                    PacketWithStatus packet = (PacketWithStatus)message.obj;
                    if(message.arg2 == 0){
                        TimedEvent timedEvent = new TimedEvent();
                        // The last setup argument is 0 when lastTickTime is set and 1 while it is
                        // still zero. All other arguments are the same in both calls.
                        if(AppState.lastTickTime != 0){
                        timedEvent.setup((byte)1,(byte)1,this.activity.app.manager.userSession.contact.userId,AppState.lastTickTime,packet.value,(byte)0);
                        }else {
                        timedEvent.setup((byte)1,(byte)1,this.activity.app.manager.userSession.contact.userId,AppState.lastTickTime,packet.value,(byte)1);
                        }
                        this.activity.app.manager.enterSession(AppState.currentActivity,timedEvent,"group_list");
                    }else if(message.arg2 == 5106){
                        AppState.showToast("对方不在线，创建对讲失败");
                    }else{
                        AppState.showToast(MessageUtils.getErrorText(message.arg2));
                    }
                        // The pending contact operation is cleared for every 9018 status, success
                        // or failure.
                        AppState.pendingContactOp = null;
                }else{
                    activity.app.manager.dispatchMessage(message);
                }
                activity.onRefresh();
                if(LoginActivity.pendingItem == null || LoginActivity.pendingItem.index == -1)
                    return;
                AppState.currentActivity.showDialog(21);
                return;
            case 2:
                // Without a pending item (null or index -1), the dialog is shown at once.
                // Otherwise, a nonzero pendingCount with no index-0 item shows dialog 21. If not,
                // arg1 21 keeps the pending state and other values clear it first.
                if(LoginActivity.pendingItem == null || LoginActivity.pendingItem.index == -1)
                {
                    DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
                }else {
                    if(DialogFactory.pendingCount != 0 && (LoginActivity.pendingItem == null || LoginActivity.pendingItem.index != 0))
                    {
                        AppState.currentActivity.showDialog(21);
                        return;
                    }
                    if(message.arg1 == 21)
                        DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
                    else
                    {
                        LoginActivity.pendingItem = null;
                        DialogFactory.pendingCount = 0;
                        DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
                    }
                }
                return;
            default:
                return;
        }
    }
}
