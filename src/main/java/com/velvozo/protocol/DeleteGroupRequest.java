/*
 * Builds a delete-group request: a header of signal type 9011 followed by a 4-byte group id.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class DeleteGroupRequest {
    public Packet header = new Packet();

    public DeleteGroupRequest() {
        header.dataLen = 4 + Packet.headerLength;
        header.sigType = 9011;
    }

    public final byte[] buildRequest(long requesterId, long groupId) throws ProtocolException {
        int offset = Packet.headerLength;
        try {
            byte[] buf = new byte[header.dataLen];
            // The header is an instance field, so each call overwrites its user id before
            // serialising it.
            header.userId = requesterId;
            header.writeHeader(buf);
            ByteUtil.writeUnsignedInt(buf, offset, groupId);
            return buf;
        } catch (Exception exception) {
            Logger.log(7, "ERROR", "setDeleteGroup exception = " + exception.getMessage());
            exception.printStackTrace();
        }
        // Reached only after a failure has been logged; a successful build returns inside the try.
        throw new ProtocolException();
    }
}
