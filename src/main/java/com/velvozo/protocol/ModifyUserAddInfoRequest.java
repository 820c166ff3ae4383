/*
 * Builds a request that changes one additional user value. The 27-byte body is laid out as a type
 * byte, an 8-byte number slot, a 16-byte GBK text slot, then two trailing bytes set to 5 and 0.
 * encodeLong fills the number slot and encodeString fills the text slot; whichever slot is not
 * used stays zero.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class ModifyUserAddInfoRequest {
    public Packet header = new Packet();

    public ModifyUserAddInfoRequest() {
        header.dataLen = Packet.headerLength + 3 + 8 + 16;
        header.sigType = 9274;
    }

    public final byte[] encodeLong(long userId, long longValue)
			throws ProtocolException {
		short i = Packet.headerLength;
		try {
            byte[] buf = new byte[header.dataLen];
            header.userId = userId;
            header.writeHeader(buf);

            // Type 0 marks a numeric value; the text slot at i+9 to i+24 is left zero.
            buf[i] = 0;
            ByteUtil.writeLong(buf, i + 1, longValue);
            // Bytes i+25 and i+26 are the last two of the 27-byte body, and both encoders write
            // the same values there.
            buf[i + 1 + 8 + 16] = 5;
            buf[i + 2 + 8 + 16] = 0;
			return buf;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setModifyUserAddInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}

    public final byte[] encodeString(long userId, String strValue)
			throws ProtocolException {
		int i = Packet.headerLength;
		try {
            byte[] buf = new byte[header.dataLen];
            header.userId = userId;
            header.writeHeader(buf);

            // Type 1 marks a text value; the number slot at i+1 to i+8 is left zero.
            buf[i] = 1;
            int k = 1;
            byte[] byteVal = strValue.getBytes("GBK");

            // Shorten the text until its GBK encoding fits into 16 bytes
            while (byteVal.length > 16) {
                String tmp = strValue.substring(0, strValue.length() - k);
                byteVal = tmp.getBytes("GBK");
				k++;
			}
            ByteUtil.copyBytes(byteVal, buf, 0, i + 1 + 8, byteVal.length);
            buf[i + 1 + 8 + 16] = 5;
            buf[i + 2 + 8 + 16] = 0;

			return buf;
		} catch (Exception e) {
			Logger.log(7, "ERROR",	"setModifyUserAddInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
