/*
 * Builds a header-only UDP heartbeat of signal type 9108; the user id is the only value that
 * changes per call.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

public final class UdpHeartBeatRequest {
    public Packet header = new Packet();

    public UdpHeartBeatRequest() {
        header.dataLen = Packet.headerLength;
        header.sigType = 9108;
    }

    public final byte[] buildRequest(long userId) throws ProtocolException {
        try {
            byte[] data = new byte[header.dataLen];
            header.userId = userId;
            header.writeHeader(data);
            return data;
        } catch (Exception exception) {
            Logger.log(7, "ERROR",	"setUdpHeartBeat exception = " + exception.getMessage());
            exception.printStackTrace();
        }
        throw new ProtocolException();
    }
}
