/*
 * On click, opens a dialog offering two avatar sources (camera photo or built-in avatar) plus a
 * cancel button; AvatarSourceListener handles the choice.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.view.View;

final class AvatarPickClickListener implements android.view.View.OnClickListener {
    private SetpinfoActivity activity;

    AvatarPickClickListener(SetpinfoActivity setinfoactivity) {
        // The byte argument is discarded; it only selects the private constructor, which stores
        // the activity.
        this(setinfoactivity, (byte) 0);
    }


    private AvatarPickClickListener(SetpinfoActivity setinfoactivity, byte byte0) {
        activity = setinfoactivity;
    }

    @Override
    public final void onClick(View view) {
        (new AlertDialog.Builder(activity)).setTitle("请选择添加的方式").setItems(
                new String[]{"拍照", "系统头像"},
                new AvatarSourceListener(activity)).setNegativeButton("取消",
                new SetpinfoCancelListener(activity)).show();
    }
}
