/*
 * Handles messages on the session member screen's looper. Any message whose arg1 is not 9000 first
 * dismisses the wait indicator, whatever its what. For what 1, arg1 6411 stops the voice player
 * and playback and ends the talk, and 9036 is ignored. Any other arg1 goes to the manager's
 * dispatchMessage, followed by refreshMembers. what 2 shows a dialog through DialogFactory with
 * "login".
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SessionMemberHandler extends Handler {
    private SessionMemberActivity activity;

    public SessionMemberHandler(SessionMemberActivity activity2, Looper looper) {
        super(looper);
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.arg1 != 9000) {
            this.activity.dismissWait();
        }
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 6411:
                        this.activity.app.manager.stopVoicePlayer();
                        this.activity.app.manager.stopPlaying(19);
                        // The player thread is stopped only if the player exists and is still
                        // running after stopVoicePlayer and stopPlaying.
                        if (this.activity.app.manager.voicePlayer != null && this.activity.app.manager.voicePlayer.isRunning()) {
                            this.activity.app.manager.voicePlayer.stopThread();
                        }
                        this.activity.finishTalk();
                        return;
                    case 9036:
                        return;
                    default:
                        this.activity.app.manager.dispatchMessage(msg);
                        this.activity.refreshMembers();
                        return;
                }
            case 2:
                DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "login");
                return;
            default:
                return;
        }
    }
}
