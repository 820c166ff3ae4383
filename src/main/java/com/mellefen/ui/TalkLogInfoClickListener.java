/*
 * Click handler that forwards every click to TalkLogInfoActivity's onConnected.
 */
package com.mellefen.ui;

import android.view.View;

final class TalkLogInfoClickListener implements
        android.view.View.OnClickListener {
    private TalkLogInfoActivity activity;

    TalkLogInfoClickListener(TalkLogInfoActivity talklogactivity) {
        // The byte argument is discarded; it only selects the private constructor.
        this(talklogactivity, (byte) 0);
    }


    private TalkLogInfoClickListener(TalkLogInfoActivity talklogactivity,
                                     byte byte0) {
        activity = talklogactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onConnected();
    }

}
