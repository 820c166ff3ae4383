/*
 * Builds the set-active-user request. The sender's id goes into the shared header, and the 10-byte
 * body holds the target id as a long, then the user type byte and the status byte.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SetActiverUserPacket {
	public Packet packet;

	public SetActiverUserPacket() {
		packet = new Packet();
		packet.dataLen = Packet.headerLength + 10;
		packet.sigType = 9054;
	}

	//build the set active user packet
	public final byte[] buildActiverUser(long senderId, long objId, byte userType,
			byte status) throws ProtocolException {
		byte[] pack = null;
		int offset = Packet.headerLength;

		try {
			pack = new byte[packet.dataLen];
			packet.userId = senderId;
			packet.writeHeader(pack);

			// 8 + 1 + 1 gives the 10 body bytes set aside in the constructor.
			ByteUtil.writeLong(pack, offset, objId);
			offset += 8;
			pack[offset] = userType;
			offset++;
			pack[offset] = status;
			offset++;
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setActiverUser exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}

		return pack;
	}
}
