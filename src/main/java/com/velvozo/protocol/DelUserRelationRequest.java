package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

/**
 * Encodes a request removing a relation with another user. The header gets an 8-byte body and its
 * signal type, and encodeDelRelation writes the header for the acting user followed by the other
 * user's id.
 */
public final class DelUserRelationRequest { // 删除用户关系请求

	public Packet header = new Packet();

	public DelUserRelationRequest() {
		header.dataLen = (short) (Packet.headerLength + 8);
		header.sigType = (short) 0x238a;
	}

	public final byte[] encodeDelRelation(long userId, long relationUserId)
			throws ProtocolException {
		short len = Packet.headerLength;
		byte[] content = null;
		try {
			content = new byte[header.dataLen];
			header.userId = userId;
			header.writeHeader(content);
			ByteUtil.writeLong(content, len, relationUserId);
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"setDelUserRelation exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
		return content;
	}
}
