/*
 * Parses a send-file reply: a 4-byte result code, a 16-byte MD5 rendered as hex, and a
 * response-type byte at offset+20. The header passed in is kept for later use.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class SendFileResponse {
    public int resultCode;
    public String fileHash;
    public int rspType;
    private Packet header;

    public long fileSize;

    public SendFileResponse() {
    }

    public final void parseInfo(byte[] buf, Packet header, int offset) throws ProtocolException {
        try {
            this.header = header;
            resultCode = (int) ByteUtil.readUnsignedInt(buf, offset);
            byte[] md5 = new byte[16];
            ByteUtil.copyBytes(buf, md5, offset + 4, 0, 16);
            fileHash = Md5.toHex(md5);
            rspType = buf[offset + 20];
            // Only type 3 carries a size at offset+21; for any other type fileSize keeps its
            // previous value.
            if(rspType == 3)
                fileSize = ByteUtil.readUnsignedInt(buf, offset + 21);
        } catch(Exception e) {
            Logger.log(7, "ERROR", "SendFileRsp.getInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
