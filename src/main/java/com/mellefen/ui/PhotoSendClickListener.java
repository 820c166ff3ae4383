/*
 * When clicked, queues the photo at SetpinfoActivity.imgPath for sending. It does this through a
 * LocalFileRecord tagged with the current user's id and the current date.
 */
package com.mellefen.ui;

import android.view.View;

import com.velvozo.protocol.LocalFileRecord;
import com.velvozo.util.DateUtil;

final class PhotoSendClickListener implements View.OnClickListener {
    private SetpinfoActivity activity;

    PhotoSendClickListener(SetpinfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A null imgPath means no photo has been taken, so the only effect is a toast asking for
        // one first.
        if (this.activity.imgPath != null) {
            String date = DateUtil.getCurrDate("yyyy-mm-dd hh:mi");
            LocalFileRecord record = new LocalFileRecord(this.activity.pocApp.manager.userSession.contact.userId, 1, this.activity.imgPath, "1", date);
            // The record is added to AppState's shared sendFileList with the literal arguments 0L
            // and 4.
            AppState.pttData.sendFileList.addTask(record, 0L, 4);
        } else {
            AppState.showToast("请先拍照");
        }
    }
}
