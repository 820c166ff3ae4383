package com.downloader.net;

import com.mellefen.ui.AppState;
import com.velvozo.log.Logger;
import com.velvozo.protocol.AddContactRequest;
import com.velvozo.protocol.GetUserRelationReq;
import com.velvozo.protocol.GpsSetRequestBuilder;
import com.velvozo.protocol.GroupUserInfoRequest;
import com.velvozo.protocol.GroupUserInfoRequest2;
import com.velvozo.protocol.LeaveSessionReq;
import com.velvozo.protocol.LocalFileRecord;
import com.velvozo.protocol.LookupSessionRequest;
import com.velvozo.protocol.ModifyUserInfoPacket;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.NetContactListRequest;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.ReleaseTokenPacket;
import com.velvozo.protocol.SessionCallRequest;
import com.velvozo.protocol.SessionCallRequest3;
import com.velvozo.protocol.SetActiverUserPacket;
import com.velvozo.protocol.SetFlagRequest;
import com.velvozo.protocol.SetUserRemarkPacket;
import com.velvozo.util.DateUtil;

/**
 * Requests on the main connection. Each one is built by its protocol class with the own user id in
 * the header and queued on AppState.serverConnection; nothing is sent while it is not connected.
 */
public final class SessionRequests {

    /**
     * Opens the main connection, closing an open one first. The 9000 that it reports on connecting
     * makes the decoder send the login. The new sender is stored under the listener's lock, which
     * its callbacks take too, so they always find it.
     */
    public static void connectServer(AppState c, String host, int port) {
        synchronized (c) {
            if (c.serverConnection != null) {
                c.serverConnection.close();
            }
            c.serverConnection = new TcpSender(c, host, port, 0);
        }
    }

    private static void send(AppState c, int sigType, byte[] data) {
        TcpSender connection = c.serverConnection;
        if (connection != null && connection.isConnected()) {
            NamedBytes item = new NamedBytes();
            item.label = String.valueOf(sigType);
            item.data = data;
            connection.enqueue(item);
        }
    }

    private static void logError(String request, ProtocolException e) {
        Logger.log(1, "ERROR", request + " exception = " + e.getMessage());
        e.printStackTrace();
    }

    public static void sendLeaveSession(AppState c, long sessionId) {
        LeaveSessionReq request = new LeaveSessionReq();
        try {
            send(c, request.packet.sigType, request.buildRequest(c.userSession.contact.userId, sessionId));
        } catch (ProtocolException e) {
            logError("doLeaveSession", e);
        }
    }

    /**
     * targetType 0 user, 2 group; mode 1 single, 2 group.
     */
    public static void sendSessionCallByType(AppState c, long targetId, byte targetType, byte mode) {
        SessionCallRequest3 request = new SessionCallRequest3();
        try {
            send(c, request.header.sigType,
                    request.encodeSessionCall(c.userSession.contact.userId, targetId, targetType, mode));
        } catch (ProtocolException e) {
            logError("doSessionCall", e);
        }
    }

    public static void sendSessionCall(AppState c, long sessionId, long userId, int callType, long groupId) {
        SessionCallRequest request = new SessionCallRequest();
        try {
            send(c, request.header.sigType,
                    request.buildCall(c.userSession.contact.userId, sessionId, userId, callType, groupId));
        } catch (ProtocolException e) {
            logError("doSessionCall", e);
        }
    }

    /**
     * 9264 for one user by id (mode 3).
     */
    public static void sendGroupUserInfoRequest(AppState c, long userId) {
        sendUserInfo(c, 0L, new long[] { userId }, 1);
    }

    /**
     * 9264 for one user of a group, or of the contacts with groupId -1.
     */
    public static void sendGroupUserInfo(AppState c, long groupId, long userId) {
        sendUserInfo(c, groupId, new long[] { userId }, 0);
    }

    /**
     * 9264 for all members of a group, or all contacts with groupId -1.
     */
    public static void sendUserInfo(AppState c, long groupId) {
        sendUserInfo(c, groupId, null, 0);
    }

    private static void sendUserInfo(AppState c, long groupId, long[] userIds, int flag) {
        GroupUserInfoRequest request = new GroupUserInfoRequest();
        try {
            send(c, request.packet.sigType,
                    request.buildGetGroupUserInfo(c.userSession.contact.userId, groupId, userIds, flag));
        } catch (ProtocolException e) {
            logError("doGetGroupUserInfo", e);
        }
    }

    /**
     * 9041, the member list of a group.
     */
    public static void sendGetUserInfo(AppState c, long groupId) {
        GroupUserInfoRequest2 request = new GroupUserInfoRequest2();
        try {
            send(c, request.header.sigType, request.encode(c.userSession.contact.userId, groupId));
        } catch (ProtocolException e) {
            logError("doGetGroupUserList", e);
        }
    }

    /**
     * 9109, the contact list.
     */
    public static void sendGetUserRelationRequest(AppState c) {
        GetUserRelationReq request = new GetUserRelationReq();
        try {
            send(c, request.packet.sigType, request.buildRequest(c.userSession.contact.userId));
        } catch (ProtocolException e) {
            logError("doGetUserRelation", e);
        }
    }

    /**
     * 9270, the note kept for a contact.
     */
    public static void sendGetUserRelationById(AppState c, long userId) {
        GpsSetRequestBuilder request = new GpsSetRequestBuilder();
        try {
            send(c, request.header.sigType, request.buildGpsSetRequest(c.userSession.contact.userId, userId));
        } catch (ProtocolException e) {
            logError("doGetUserRemark", e);
        }
    }

    public static void sendReleaseToken(AppState c, long sessionId, long tokenId) {
        ReleaseTokenPacket request = new ReleaseTokenPacket();
        try {
            send(c, request.packet.sigType,
                    request.buildReleaseToken(c.userSession.contact.userId, sessionId, tokenId));
        } catch (ProtocolException e) {
            logError("doReleaseToken", e);
        }
    }

    public static void sendAddContact(AppState c, long userId, String message) {
        AddContactRequest request = new AddContactRequest();
        try {
            send(c, request.packet.sigType, request.buildAddContact(c.userSession.contact.userId, userId, message));
        } catch (ProtocolException e) {
            logError("doAddContact", e);
        }
    }

    /**
     * 9230: a new multi-user session with sessionId 0, else these users join it.
     */
    public static void sendAddContacts(AppState c, long[] userIds, long sessionId) {
        NetContactListRequest request = new NetContactListRequest();
        try {
            send(c, request.packet.sigType,
                    request.buildNetContactList(c.userSession.contact.userId, userIds, sessionId));
        } catch (ProtocolException e) {
            logError("doCreateMultiSession", e);
        }
    }

    /**
     * 9054: (user, 0, 1) or (group, 2, 2).
     */
    public static void sendWakeupRequest(AppState c, long targetId, byte userType, byte status) {
        SetActiverUserPacket request = new SetActiverUserPacket();
        try {
            send(c, request.packet.sigType,
                    request.buildActiverUser(c.userSession.contact.userId, targetId, userType, status));
        } catch (ProtocolException e) {
            logError("doSetActiveUser", e);
        }
    }

    /**
     * 9083 for a file task: 1 accept, 0 done, 2 cancel.
     */
    public static void sendFileControl(AppState c, long taskId, byte value) {
        SetFlagRequest request = new SetFlagRequest();
        try {
            send(c, request.packet.sigType, request.buildSetFlag(c.userSession.contact.userId, (int) taskId, value));
        } catch (ProtocolException e) {
            logError("doSetFileFlag", e);
        }
    }

    /**
     * 9268: the avatar index; 255 adds the size and MD5 (hex) of an uploaded picture.
     */
    public static void sendModifyUserInfo(AppState c, int avatarIndex, int fileSize, String md5) {
        ModifyUserInfoPacket request = new ModifyUserInfoPacket();
        try {
            byte[] data = request.buildModifyUserAddInfoExt(c.userSession.contact.userId, avatarIndex, fileSize, md5);
            send(c, request.packet.sigType, data);
        } catch (ProtocolException e) {
            logError("doModifyUserAddInfo", e);
        }
    }

    public static void sendLookupSession(AppState c, long sessionId) {
        LookupSessionRequest request = new LookupSessionRequest();
        try {
            send(c, request.packet.sigType, request.buildLookupSession(c.userSession.contact.userId, sessionId));
        } catch (ProtocolException e) {
            logError("doLookupSession", e);
        }
    }

    public static void sendUserNote(AppState c, long userId, String note) {
        SetUserRemarkPacket request = new SetUserRemarkPacket();
        try {
            send(c, request.packet.sigType, request.buildUserRemark(c.userSession.contact.userId, userId, note));
        } catch (ProtocolException e) {
            logError("doSetUserRemark", e);
        }
    }

    /**
     * Hands a file to the file transfer thread, which uploads it and sends it to the target
     * (type 0 user, 2 group, 6 multi-user session).
     */
    public static void sendMessage(AppState c, String path, long targetId, int type) {
        LocalFileRecord record = new LocalFileRecord(c.userSession.contact.userId, 1, path, "1",
                DateUtil.getCurrDate("yyyy-mm-dd hh:mi"));
        AppState.pttData.sendFileList.addTask(record, targetId, type);
    }
}
