/*
 * Builds a fixed-size request that removes a user from a group. The sender's id goes into the
 * shared header, and the 12-byte body holds the target user's id as a long followed by the group
 * id as an int.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class DelUserInGroupPacket {
	public Packet packet;

	public DelUserInGroupPacket() {
		packet = new Packet();
		packet.dataLen = Packet.headerLength + 12;
		packet.sigType = 9092;
	}

	public final byte[] buildDelUserInGroup(long userId, long groupId,
			long targetUserId) throws ProtocolException {
		byte[] buffer = null;
		int pos = Packet.headerLength;

		try {
			buffer = new byte[packet.dataLen];
			packet.userId = userId;
			packet.writeHeader(buffer);

			ByteUtil.writeLong(buffer, pos, targetUserId);
			pos += 8;
			// Only the low 32 bits of groupId are written, to fit the 4-byte field that completes
			// the 12-byte body.
			ByteUtil.writeInt(buffer, pos, (int) groupId);
			pos += 4;
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setDelUserInGroup exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}

		return buffer;
	}
}
