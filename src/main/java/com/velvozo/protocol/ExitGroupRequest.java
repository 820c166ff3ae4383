/*
 * Builds an exit-group request: a header of signal type 9088 followed by the group id as 4 bytes.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class ExitGroupRequest {
    public Packet header = new Packet();

    public ExitGroupRequest() {
        header.dataLen = 4 + Packet.headerLength;
        header.sigType = 9088;
    }

    public final byte[] buildRequest(long requesterId, long groupId) throws ProtocolException {
        int offset = Packet.headerLength;
        try {
            byte[] buf = new byte[header.dataLen];
            header.userId = requesterId;
            header.writeHeader(buf);
            // The cast keeps only the low 32 bits of groupId, so ids beyond int range are
            // truncated.
            ByteUtil.writeInt(buf, offset, (int)groupId);
            return buf;
        } catch (Exception ex) {
            Logger.log(7, "ERROR", "setExitGroup exception = " + ex.getMessage());
            ex.printStackTrace();
            throw new ProtocolException();
        }
    }
}
