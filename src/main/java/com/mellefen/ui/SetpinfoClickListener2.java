/*
 * Click handler that routes a view click into the onConnected callback of its setpinfo activity.
 */
package com.mellefen.ui;

import android.view.View;

final class SetpinfoClickListener2 implements View.OnClickListener {
    private SetpinfoActivity activity;

    SetpinfoClickListener2(SetpinfoActivity setpinfoActivity) {
        this(setpinfoActivity, (byte) 0);
    }

    private SetpinfoClickListener2(SetpinfoActivity setpinfoActivity, byte b) {
        activity = setpinfoActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onConnected();
    }
}
