/*
 * Reacts to replies for an account-edit screen: email change, user-info change and avatar upload.
 * The activity's updateFlags counts outstanding edits. An email reply subtracts 1, a user-info
 * reply subtracts 2, and onConnected runs once the count reaches 0 or below. A successful avatar
 * upload sends a modify request, records avatar index 255 and moves the file into place. Other
 * what-1 messages go to the manager's dispatchMessage, then onRefresh; what 2 shows a dialog
 * through DialogFactory.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.Avatar;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.FileTransferTask;
import com.velvozo.protocol.GroupRecord;
import com.velvozo.protocol.IdResponse2;
import com.velvozo.protocol.MessageUtils;
import com.downloader.net.SessionRequests;

import java.io.File;

final class SetpinfoHandler extends Handler {
    private SetpinfoActivity activity;

    public SetpinfoHandler(SetpinfoActivity activity2, Looper looper) {
        super(looper);
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 9116) {
                    GroupRecord groupRecord = (GroupRecord) msg.obj;
                    // A size of 0 counts as success; any other value is shown through
                    // MessageUtils.getErrorText.
                    if (groupRecord.size == 0) {
                        AppState.showToast("修改邮箱地址成功");
                    } else {
                        AppState.showToast(MessageUtils.getErrorText(groupRecord.size));
                    }
                    // Starting from 3, either order of replies ends at 0: 3-1=2 then 2-2=0, or
                    // 3-2=1 then 1-1=0. onConnected therefore runs on the second reply.
                    this.activity.updateFlags = this.activity.updateFlags - 1;
                    if (this.activity.updateFlags <= 0) {
                        this.activity.onConnected();
                        return;
                    }
                    return;
                } else if (msg.arg1 == 9118 || msg.arg1 == 9269) {
                    IdResponse2 idResponse2 = (IdResponse2) msg.obj;
                    if (idResponse2.id == 0) {
                        AppState.showToast("修改用户信息完成");
                        // On success, copies the activity's userName and userInfoId into the
                        // session contact and saves preferences. A failure leaves the contact
                        // unchanged.
                        this.activity.pocApp.manager.userSession.contact.setName(new String(this.activity.userName));
                        this.activity.pocApp.manager.userSession.contact.setAvatarIndex(this.activity.userInfoId);
                        this.activity.pocApp.manager.savePreferences();
                    } else {
                        AppState.showToast(MessageUtils.getErrorText(idResponse2.id));
                    }
                    this.activity.updateFlags = this.activity.updateFlags - 2;
                    if (this.activity.updateFlags <= 0) {
                        this.activity.onConnected();
                        return;
                    }
                    return;
                } else if (msg.arg1 == 10109) {
                    if (msg.arg2 == 0) {
                        FileTransferTask fileTransferTask = (FileTransferTask) msg.obj;
                        AppState.showToast("上传个人头像成功");
                        // Sends index 255 with the upload's fileSize and fileName. The same
                        // fileSize becomes the Avatar's groupId and the trimmed fileName becomes
                        // its avatarKey. This path leaves updateFlags untouched.
                        SessionRequests.sendModifyUserInfo(this.activity.pocApp.manager, 255, fileTransferTask.fileSize, fileTransferTask.fileName);
                        this.activity.pocApp.manager.userSession.contact.setAvatarIndex(255);
                        Avatar avatar = new Avatar();
                        avatar.userId = this.activity.pocApp.manager.userSession.contact.userId;
                        avatar.groupId = fileTransferTask.fileSize;
                        avatar.avatarKey = fileTransferTask.fileName.trim();
                        avatar.label = "";
                        avatar.flags = 2;
                        avatar.thumbnail = null;
                        // Renames the uploaded local file to the avatar path for the trimmed name,
                        // then updateRecord stores the Avatar entry.
                        new File(fileTransferTask.fileRecord.getLocalPath()).renameTo(new File(Avatar.getAvatarPath(avatar.avatarKey)));
                        ChatManager.updateRecord(avatar);
                        // Because userInfoId is now 255, a later 9118 or 9269 success stores 255
                        // as the contact's avatar index.
                        this.activity.userInfoId = 255;
                        return;
                    }
                    AppState.showToast("上传个人头像失败");
                    return;
                } else {
                    this.activity.pocApp.manager.dispatchMessage(msg);
                    this.activity.onRefresh();
                    return;
                }
            case 2:
                DialogFactory.showDialogFromMessage(this.activity.pocApp.manager, msg, "login");
                return;
            default:
                return;
        }
    }
}
