/*
 * Parses a server listener entry: a 2-byte unsigned port at the offset, followed by the address
 * text. Failures are logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class ListenerInfoResponse {
    public int port;
    public String ipAddress;

    public ListenerInfoResponse() {
    }

    public final void parseInfo(byte[] buf, int offset) throws ProtocolException {
        int i = offset;

        try {
            port = ByteUtil.readUnsignedShort(buf, i);
            int ipOff = i + 2;
            int fillBytes = 0;
            // The address is zero-terminated within at most 15 bytes
            while(fillBytes < 15 && buf[ipOff + fillBytes] != 0) {
                fillBytes++;
            }
            byte[] ipBuffer = new byte[fillBytes];
            ByteUtil.copyBytes(buf, ipBuffer, ipOff, 0, fillBytes);
            // Decodes with the platform default charset.
            ipAddress = new String(ipBuffer);

            Logger.log(7, "INFOR", "getSrvLsnrInfo : port = " + port
                    + ", ipAddr = " + ipAddress);
        } catch (Exception e) {
            Logger.log(7, "ERROR", "getSrvLsnrInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
