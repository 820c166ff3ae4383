/*
 * Builds the remark request with a fixed 40-byte body: the target object id as a long, then a
 * 32-byte remark field filled from the remark's GBK bytes.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

//packet for remarking a user
public final class SetUserRemarkPacket {
	public Packet packet;

	public SetUserRemarkPacket() {
		packet = new Packet();
		packet.dataLen = Packet.headerLength + 8 + 32;
		packet.sigType = 9111;
	}

	public final byte[] buildUserRemark(long userId, long objId, String remark)
			throws ProtocolException {
		int dataLen;
		byte[] buffer;

		try {
			dataLen = packet.dataLen;
			buffer = new byte[dataLen];

			// A null or empty remark writes objId alone, and the remark field stays zero.
			if (remark == null || remark.length() == 0) {
				packet.userId = userId;
				packet.writeHeader(buffer);

				dataLen = Packet.headerLength;
				ByteUtil.writeLong(buffer, dataLen, objId);
				dataLen += 8;
			} else {
				byte[] remarkBuf;
				remarkBuf = remark.getBytes("GBK");
				int remarkLen;
				remarkLen = remarkBuf.length;

				packet.userId = userId;
				packet.writeHeader(buffer);

				dataLen = Packet.headerLength;
				ByteUtil.writeLong(buffer, dataLen, objId);
				dataLen += 8;

				// Longer remarks are cut by bytes, not by characters. A remark of 20 Chinese
				// characters is 40 GBK bytes, so only the first 32 bytes (16 characters) are
				// written; shorter remarks leave the rest of the field zero.
				if (remarkLen > 32) {
					ByteUtil.copyBytes(remarkBuf, buffer, 0, dataLen, 32);
				} else {
					ByteUtil.copyBytes(remarkBuf, buffer, 0, dataLen, remarkLen);
				}
			}
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setModUserRemark exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}

		return buffer;
	}
}
