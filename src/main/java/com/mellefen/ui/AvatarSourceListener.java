/*
 * Acts on the avatar source picked in the dialog. Item 0 launches the camera, item 1 opens a
 * second dialog of built-in avatars, and any other index shows an error toast.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

final class AvatarSourceListener implements DialogInterface.OnClickListener {
    private SetpinfoActivity activity;

    AvatarSourceListener(SetpinfoActivity setinfoactivity) {
        activity = setinfoactivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int selectedItem) {
        if (selectedItem == 0) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Request code 1 is returned to the activity's result callback so it can tell this
            // capture apart.
            activity.startActivityForResult(intent, 1);
        } else {
            // Rows come from SetpinfoMenuAdapter, and a tap goes to AvatarChoiceListener, which
            // stores the avatar id.
            if (selectedItem == 1) {
                (new AlertDialog.Builder(activity)).setIcon(
                        R.drawable.about).setTitle("选择头像").setAdapter(
                        new SetpinfoMenuAdapter(activity),
                        new AvatarChoiceListener(activity)).create().show();
            } else {
                AppState.showToast("请选择正确的添加方式");
            }
        }
    }
}
