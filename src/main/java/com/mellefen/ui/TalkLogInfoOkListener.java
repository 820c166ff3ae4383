/*
 * Confirm handler for the talk log info dialog. It leaves the active session, calls again
 * according to the ignoreList entry at activity.position, resets the manager's session and closes
 * the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.velvozo.protocol.TimedEvent;
import com.downloader.net.SessionRequests;

final class TalkLogInfoOkListener implements DialogInterface.OnClickListener
{
    private TalkLogInfoActivity activity;
    
    TalkLogInfoOkListener(final TalkLogInfoActivity activitySource) {
        this.activity = activitySource;
        
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
      // The leave request goes out first, with the active session's valueC, before any new call is
      // placed.
      SessionRequests.sendLeaveSession(activity.app.manager, activity.app.manager.activeSession.valueC);
      
        // flagB 1 calls back one party, startValue when kind is 0 and valueB otherwise; flagB 6
        // redials the whole event; any other flag starts a call to valueB.
        if (((TimedEvent)activity.app.manager.ignoreList.get(activity.position)).flagB == 1) {
            if (((TimedEvent)activity.app.manager.ignoreList.get(activity.position)).kind == 0) {
                activity.callBack(((TimedEvent)activity.app.manager.ignoreList.get(activity.position)).startValue);
            }
            else {
                activity.callBack(((TimedEvent)activity.app.manager.ignoreList.get(activity.position)).valueB);
            }
        }
        else if (((TimedEvent)activity.app.manager.ignoreList.get(activity.position)).flagB == 6) {
            activity.redial((TimedEvent)activity.app.manager.ignoreList.get(activity.position));
        }
        else {
            activity.startCall(((TimedEvent)activity.app.manager.ignoreList.get(activity.position)).valueB);
        }
        activity.app.manager.resetSession();
        dialogInterface.cancel();
    }
}
