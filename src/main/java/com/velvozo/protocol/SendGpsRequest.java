/*
 * Builds a GPS request of signal type 9260: a header plus 4 body bytes that are never written and
 * so stay zero.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

public final class SendGpsRequest {
    public Packet header = new Packet();

    public SendGpsRequest() {
        header.dataLen = 4 + Packet.headerLength;
        header.sigType = 9260;
    }

    public final byte[] buildRequest(long userId) throws ProtocolException {
        try {
            byte[] buffer = new byte[header.dataLen];
            header.userId = userId;
            header.writeHeader(buffer);
            return buffer;
        } catch (Exception ex) {
            Logger.log(7, "ERROR", "setsendGPSSETReq exception = " + ex.getMessage());
            ex.printStackTrace();
        }
        throw new ProtocolException();
    }
}
