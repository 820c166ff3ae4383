/*
 * Handles replies for TalkLogInfoActivity and dismisses the wait indicator on every message. For
 * what 1, arg1 9018 enters the session for currentCall with the returned value as its id. arg1
 * 9231 parses per-user join results and then enters a group session built from them. Anything else
 * is dispatched to the manager, followed by onRefresh. what 2 shows a dialog through DialogFactory
 * with "talklog_list", and what 4 shows the create-session error toast when the text is "1".
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.DataPacket;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.Packet;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.util.ByteUtil;

final class TalkLogInfoHandler extends Handler {
    private TalkLogInfoActivity activity;

    public TalkLogInfoHandler(TalkLogInfoActivity activity2, Looper looper) {
        super(looper);
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.dismissWait();
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 9018) {
                    PacketWithStatus packetWithStatus = (PacketWithStatus) msg.obj;
                    if (msg.arg2 == 0) {
                        this.activity.currentCall.valueC = packetWithStatus.value;
                        this.activity.app.manager.enterSession(AppState.currentActivity, this.activity.currentCall, "talklog_list");
                        return;
                    } else if (msg.arg2 == 5135) {
                        AppState.showToast("用户已不属于此组,创建会话失败");
                        return;
                    } else {
                        AppState.showToast(MessageUtils.getErrorText(msg.arg2));
                        return;
                    }
                } else if (msg.arg1 == 9231) {
                    DataPacket dataPacket = (DataPacket) msg.obj;
                    // Replies for the session that is already active, or with id 0, are ignored.
                    if (dataPacket.id == this.activity.app.manager.activeSession.valueC || dataPacket.id == 0) {
                        return;
                    }
                    if (msg.arg2 == 0) {
                        String idList = "";
                        byte[] dataBuffer = dataPacket.data;
                        // The payload starts after Packet.headerLength. The byte at offset+6 holds
                        // the entry count, and 10-byte entries start at offset+7. Each entry is an
                        // 8-byte user id read by readLongLE, followed by a 2-byte unsigned result.
                        int offset = Packet.headerLength;
                        // A buffer too short to hold the count byte gives 0 entries.
                        int entryCount = dataBuffer.length > offset + 6 ? dataBuffer[offset + 6] : 0;
                        // Parsing stops before any entry that would run past the buffer. With
                        // header length h and 3 entries, the buffer needs h+37 bytes, since the
                        // last entry ends at h+7+20+10.
                        for (int count = 0; count < entryCount && (offset + 7) + (count * 10) + 10 <= dataBuffer.length; count++) {
                            long userId = ByteUtil.readLongLE(dataBuffer, (offset + 7) + (count * 10));
                            int result = ByteUtil.readUnsignedShort(dataBuffer, (offset + 7) + (count * 10) + 8);
                            // Builds a comma-separated id list, so ids 11 and 12 give "11,12".
                            // Every parsed id is listed, including those with a nonzero result.
                            if (count == 0) {
                                idList = new StringBuilder(String.valueOf(idList)).append(userId).toString();
                            } else {
                                idList = new StringBuilder(String.valueOf(idList)).append(",").append(userId).toString();
                            }
                            // A nonzero result shows a toast naming the user, by contact display
                            // name when known or by the raw id otherwise, followed by the
                            // getErrorText text.
                            if (result != 0) {
                                UserInfo contact = AppState.findContact(String.valueOf(userId));
                                String statusMsg = contact != null ? contact.getDisplayName().trim() : String.valueOf(userId);
                                AppState.showToast(String.valueOf(new StringBuilder(String.valueOf(statusMsg)).append("用户加入会话不成功:").toString()) + MessageUtils.getErrorText(result));
                            }
                        }
                        TimedEvent getGroupRequest = new TimedEvent();
                        // The new event carries the reply's session id (dataPacket.id) and the
                        // owner's user id. The id list is attached before enterSession with
                        // "group_list".
                        getGroupRequest.setup((byte) 1, (byte) 6, this.activity.app.manager.userSession.contact.userId, 0L, dataPacket.id, (byte) 0);
                        getGroupRequest.setIdList(idList);
                        this.activity.app.manager.enterSession(AppState.currentActivity, getGroupRequest, "group_list");
                        return;
                    }
                    AppState.showToast(MessageUtils.getErrorText(msg.arg2));
                    return;
                } else {
                    this.activity.app.manager.dispatchMessage(msg);
                    this.activity.onRefresh();
                    return;
                }
            case 2:
                DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "talklog_list");
                return;
            case 4:
                // Only the exact text "1" shows the toast; any other text does nothing.
                if (((String) msg.obj).equals("1")) {
                    AppState.showToast(this.activity.app.getResources().getString(R.string.create_session_err));
                    return;
                }
                return;
            default:
                return;
        }
    }
}
