/*
 * Click handler for the multi-user main screen that dispatches on the clicked view's id. The left
 * title button calls onConnected. The send button needs at least one visible item and then acts on
 * activity.mode.
 */
package com.mellefen.ui;

import android.view.View;

final class MultiMainClickListener implements View.OnClickListener
{
    private MutiMainActivity activity;
    
    MultiMainClickListener(final MutiMainActivity activitySource) {
        this.activity = activitySource;
    }
    
    @Override
    public final void onClick(final View view) {
    	 switch (view.getId()) {
         case R.id.multi_title_left: {
             activity.onConnected();
             break;
         }
         case R.id.multi_send_btn: {
             if (AppState.pttData.visibleItems.size() <= 0) {
                 AppState.showToast("请先添加用户");
                 break;
             }
             // Mode 1 sends the wake-up notice to all channels and opens the talk screen at tab
             // index 0.
             if (activity.mode.equals("1")) {
                 activity.app.manager.notifyAllChannels();
                 AppState.showToast("唤醒短信已发送");
                 activity.app.manager.openActivityWithExtra(activity, "talk", "TALK_TAB_INDEX", String.valueOf(0));
                 break;
             }
             // Mode 3 calls with the active session's valueC when its flagB is 6, and with 0
             // otherwise.
             if (activity.mode.equals("3")) {
                 if (activity.app.manager.activeSession.flagB == 6) {
                     MutiMainActivity.callMember(activity, activity.app.manager.activeSession.valueC);
                     break;
                 }
                 MutiMainActivity.callMember(activity, 0L);
                 break;
             }
             // Any other mode falls back to onConnected, the same as the title button.
             activity.onConnected();
             break;
         }
     }
    }
}
