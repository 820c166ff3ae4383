/*
 * Builds the session invite request. The sender's id goes into the shared header, and the 6-byte
 * body holds a 2-byte target user id followed by a 4-byte session id.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class InviteUserPacket {
	public Packet packet;
	public long sessionId;
	public int inviteUserId;

	public InviteUserPacket() {
		packet = new Packet();
		packet.dataLen = Packet.headerLength + 6;
		packet.sigType = 9020;
	}

	public final byte[] buildInviteUserForSession(long senderId,
			int targetUserId, long localSessionId) throws ProtocolException {
		byte[] buf = null;
		int dataLen = Packet.headerLength;

		try {
			buf = new byte[packet.dataLen];
			packet.userId = senderId;
			packet.writeHeader(buf);

			// targetUserId goes into a short field, and localSessionId is cut to its low 32 bits
			// at the next write.
			ByteUtil.writeShort(buf, dataLen, targetUserId);
			dataLen += 2;
			ByteUtil.writeInt(buf, dataLen, (int) localSessionId);
			dataLen += 4;
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setInviteUserForSession exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}
		return buf;
	}
}
