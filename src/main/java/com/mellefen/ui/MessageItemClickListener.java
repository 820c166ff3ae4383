/*
 * Handles taps on a chat record row by finding the record at the tapped view's list position and
 * acting on its type. For types 1 and 6 it either opens the file in an external image viewer or
 * toasts its size and path. Type 4 starts a FilePacketReader on the record's remote path through
 * the manager. Taps on the imgRight and imgLeft views are ignored.
 */
package com.mellefen.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.velvozo.protocol.LocalFileRecord;
import com.downloader.net.FilePacketReader;

import java.io.File;

final class MessageItemClickListener implements View.OnClickListener {
    private TalkSessionActivity activity;

    MessageItemClickListener(TalkSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.imgRight || v.getId() == R.id.imgLeft) {
            return;
        }

        // The session contact's userId is passed to every record accessor below that takes an id.
        long id = TalkSessionActivity.app.manager.userSession.contact.userId;
        int listPosition = activity.getListView().getPositionForView(v);
        LocalFileRecord sendTask = activity.recordList.getRecord(listPosition);
        if (sendTask.getType() == 1 || sendTask.getType() == 6) {
            if (sendTask.getMediaKind(id) == 0) {
                // Unless flags is 100 or 101, a record whose main id is not this user's is treated
                // as still downloading, and a toast replaces the viewer.
                if (sendTask.flags != 100 && sendTask.flags != 101) {
                    if (sendTask.getMainId() != id) {
                        AppState.showToast("图片正在下载中");
                        return;
                    }
                }

                File file = new File(sendTask.getPath(id));
                Intent intent = new Intent("android.intent.action.VIEW");
                try {
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                }
            } else {
                // Size is shown in whole KB rounded down, with a floor of 1: 500 bytes gives 0 and
                // shows 1KB, and 2047 bytes shows 1KB.
                long size = sendTask.getFileSize(id) / 1024L;
                if (size <= 0L) {
                    size = 1L;
                }

                String msg = "文件大小:" + size + "KB\n文件路径:" + sendTask.getPath(id);
                AppState.showToast(msg);
            }
        } else if (sendTask.getType() == 4) {
            // Playback starts only when the active session's timestamp is 0. A running transfer
            // for the same remote path is closed and the tap ends there; one for another path is
            // closed and replaced, and the record's state is set to 1.
            if (TalkSessionActivity.app.manager.activeSession.getTimestamp() == 0L) {
                TalkSessionActivity.app.manager.resetPlayback();
                if (TalkSessionActivity.app.manager.fileTransfer != null) {
                    if (!TalkSessionActivity.app.manager.fileTransfer.matchesPath(sendTask.getRemotePath())) {
                        TalkSessionActivity.app.manager.closeFileTransfer();
                    } else {
                        TalkSessionActivity.app.manager.closeFileTransfer();
                        return;
                    }
                }

                TalkSessionActivity.app.manager.fileTransfer = null;
                TalkSessionActivity.app.manager.fileTransfer = new FilePacketReader(TalkSessionActivity.app.manager, sendTask.getRemotePath());
                sendTask.setState(1);
            }

            // Every type 4 tap that does not return early posts what 19, the code that
            // TalkSessionHandler answers with onRefresh.
            Message msg = new Message();
            msg.what = 19;
            AppState.postUiMessage(msg);
        }
    }
}
