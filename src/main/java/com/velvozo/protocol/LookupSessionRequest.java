/*
 * Builds a session lookup message: the packet header followed by a 4-byte session id.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

/**
 * 查找会话
 * 
 */
public final class LookupSessionRequest {
	public Packet packet = new Packet();

	public LookupSessionRequest() {
		packet.dataLen = Packet.headerLength + 4;
		packet.sigType = 9029;
	}

	public final byte[] buildLookupSession(long userId, long sessionId)
			throws ProtocolException {
		int offset = Packet.headerLength;
		try {
			byte[] bytes = new byte[packet.dataLen];

			packet.userId = userId;

			packet.writeHeader(bytes);
			// Only the low 32 bits are sent, so 0x100000005 would go out as 5.
			ByteUtil.writeInt(bytes, offset, (int) sessionId);

			return bytes;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setLookupSession exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
