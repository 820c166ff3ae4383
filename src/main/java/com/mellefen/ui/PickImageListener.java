/*
 * Handles the add-image choice for ShowMutiContentActivity. Item 0 starts camera capture with
 * request code 1, item 1 opens a gallery picker with request code 2, and any other index shows an
 * error toast.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

final class PickImageListener implements
        android.content.DialogInterface.OnClickListener {
    private ShowMutiContentActivity activity;

    PickImageListener(ShowMutiContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            activity.startActivityForResult(intent, 1);
        } else {
            if (which == 1) {
                Intent intent1 = new Intent("android.intent.action.PICK", null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent1, 2);
            } else {
                AppState.showToast("请选择正确的添加方式");
            }
        }
    }
}
