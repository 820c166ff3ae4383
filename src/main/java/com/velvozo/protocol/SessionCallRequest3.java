/*
 * Encodes a call setup request. After the header come an 8-byte group id, then one byte each for
 * session type and mode, for ten body bytes in all.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SessionCallRequest3 { // 通话请求

	public Packet header = new Packet();

	public SessionCallRequest3() {
		header.dataLen = (short) (Packet.headerLength + 8 + 2);
		header.sigType = (short) 0x2339;
	}

	public final byte[] encodeSessionCall(long userId, long groupId,
			byte sessionType, byte sessionMode) throws ProtocolException {
		short len = Packet.headerLength;
		byte[] content = null;
		try {
			content = new byte[header.dataLen];
			header.userId = userId;
			header.writeHeader(content);
			ByteUtil.writeLong(content, len, groupId);
			// len advances past each field, so the two single bytes follow the id directly.
			len += 8;
			content[len++] = sessionType;
			content[len++] = sessionMode;
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"setSessionCall exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
		return content;
	}
}
