/*
 * Builds a change-password request: a header of signal type 9005 followed by 32 body bytes holding
 * the MD5 digests of the old and new passwords. Errors are logged and rethrown as
 * ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class ModifyPasswordRequest {
    public Packet header = new Packet();

    private byte[] oldPasswordBytes;
    private byte[] newPasswordBytes;

    public ModifyPasswordRequest() {
        header.dataLen = 32 + Packet.headerLength;
        header.sigType = 9005;
    }

    public final byte[] buildRequest(long userId, String oldPass, String newPass) throws ProtocolException {
		short offset = Packet.headerLength;
		try {
            byte[] buffer = new byte[header.dataLen];
            oldPasswordBytes = Md5.digest(oldPass);
            newPasswordBytes = Md5.digest(newPass);
            header.userId = userId;
            header.writeHeader(buffer);
            // The old digest fills the 16 bytes right after the header, and the new digest fills
            // the next 16 bytes. Both digests are kept in fields and replaced on every call.
            ByteUtil.copyBytes(oldPasswordBytes, buffer, 0, offset, 16);
            ByteUtil.copyBytes(newPasswordBytes, buffer, 0, offset + 16, 16);
			return buffer;
		} catch (Exception e) {
			Logger.log(7, "ERROR",	"setModifyPasswd exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
