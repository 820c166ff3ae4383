/*
 * Builds a session call of signal type 9224 with a 22-byte body: session id (4), target user (8),
 * call type (1), a fixed 1 (1) and a timestamp (8), which sums to 4+8+1+1+8 = 22.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SessionCallRequest {
    public Packet header = new Packet();

    public SessionCallRequest() {
        header.dataLen = 22 + Packet.headerLength;
        header.sigType = 9224;
    }

    public final byte[] buildCall(long requesterId, long sessionId, long targetUserId, int callType, long timestamp) throws ProtocolException {
        int offset = Packet.headerLength;
        try {
            byte[] buf = new byte[header.dataLen];
            header.userId = requesterId;
            header.writeHeader(buf);
            // Only the low 32 bits of sessionId are written.
            ByteUtil.writeInt(buf, offset, (int)sessionId);

            ByteUtil.writeLong(buf, offset + 4, targetUserId);
            buf[offset + 12] = (byte) callType;
            // This byte is always 1 and is not taken from any argument.
            buf[offset + 13] = 1;
            ByteUtil.writeLong(buf, offset + 14, timestamp);
            return buf;
        }
        catch (Exception exception)
        {
            Logger.log(7, "ERROR", "setSessionCall exception = " + exception.getMessage());
            exception.printStackTrace();
        }
        throw new ProtocolException();
    }
}
