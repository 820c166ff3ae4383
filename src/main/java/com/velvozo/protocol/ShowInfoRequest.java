/*
 * Builds a show-info request of signal type 9128 from a GroupAddUserResponse. The body is two zero
 * bytes, the user id at 2, status and sub-status bytes at 10 and 11, then the XML body encoded in
 * GBK from 12.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class ShowInfoRequest {
    public Packet header = new Packet();


    public ShowInfoRequest() {
        header.sigType = 9128;
    }

    public final byte[] buildRequest(long userId, GroupAddUserResponse gauRsp) throws ProtocolException {
		short i = Packet.headerLength;
		try {
            byte[] temp = gauRsp.xmlBody.getBytes("GBK");
			// The length depends on the XML body, so header.dataLen is recomputed on every call;
			// for example, a 30-byte body gives headerLength + 42.
			header.dataLen = Packet.headerLength + 12 + temp.length;

            byte[] buf = new byte[header.dataLen];
            header.userId = userId;
            header.writeHeader(buf);

            buf[i] = 0;
            buf[i + 1] = 0;

            ByteUtil.writeLong(buf, i + 2, gauRsp.userId);
            // The casts keep only the low 8 bits of each status value.
            buf[i + 10] = (byte) gauRsp.status;
            buf[i + 11] = (byte) gauRsp.subStatus;

            ByteUtil.copyBytes(temp, buf, 0, i + 12, temp.length);
			return buf;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setSHowInfoReq exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
