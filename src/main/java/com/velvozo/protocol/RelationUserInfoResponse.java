/*
 * Parses a related user's entry into a new UserInfo. The layout is an 8-byte id, a 16-byte GB2312
 * name, a state byte and an avatar byte: 8+16+1+1 = 26 bytes, which matches bodySize. Any failure
 * is logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class RelationUserInfoResponse {
    public long userId;
    public UserInfo user;

    public static short bodySize = 26;

    public RelationUserInfoResponse() {
    }

    public final void parseInfo(byte[] data, int offset) throws ProtocolException {
        int i = offset;
        try {
            userId = ByteUtil.readLongLE(data, i);
            user = new UserInfo(userId);
            int offset2 = offset + 8;
            byte[] byteName = new byte[16];
            ByteUtil.copyBytes(data, byteName, offset2, 0, 16);
            // trim also strips NUL characters, so a short name's zero padding disappears.
            String name = new String(byteName, "gb2312").trim();
            user.setName(name);
            offset2 += 16;
            byte state = (byte) data[offset2];
            user.setOnlineState(state);
            // The byte is signed, so avatar values above 127 arrive negative.
            int avatarId = (int) data[offset2 + 1];
            user.setAvatarIndex(avatarId);

            Logger.log(7, "INFOR", "tcp getRelationUserInfo : userId = " + userId
                    + ", userName = " + user.getDisplayName()
                    + ", status = " + state);
        } catch (Exception e) {
            Logger.log(7, "ERROR", "getRelationUserInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
