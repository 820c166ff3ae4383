/*
 * Builds the token release request. The requester's id goes into the shared header, and the 8-byte
 * body holds two object ids, each cut to a 4-byte int.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class ReleaseTokenPacket {
	public Packet packet;

	public ReleaseTokenPacket() {
		packet = new Packet();
		packet.dataLen = Packet.headerLength + 8;
		packet.sigType = 9025;
	}

	public final byte[] buildReleaseToken(long requestorId, long objId1, long objId2)
			throws ProtocolException {
		byte[] buffer = null;
		int offset = Packet.headerLength;

		try {
			buffer = new byte[packet.dataLen];
			packet.userId = requestorId;
			packet.writeHeader(buffer);

			// Order matters here: objId1 fills the first four body bytes and objId2 the next four.
			ByteUtil.writeInt(buffer, offset, (int) objId1);
			offset += 4;
			ByteUtil.writeInt(buffer, offset, (int) objId2);
			offset += 4;
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setReleaseToken exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}

		return buffer;
	}
}
