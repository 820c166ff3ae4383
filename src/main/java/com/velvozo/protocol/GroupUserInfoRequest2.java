/*
 * Encodes a request for a group's member list. The body after the header is 4 bytes holding the
 * group id, written as an int, so only its low 32 bits are sent.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class GroupUserInfoRequest2 { // 获取群成员信息请求

	public Packet header = new Packet();

	public GroupUserInfoRequest2() {
		header.dataLen = (short) (Packet.headerLength + 4);
		header.sigType = (short) 0x2351;
	}

	public final byte[] encode(long userId, long groupId) throws ProtocolException {
		short len = Packet.headerLength;
		byte[] content = null;
		try {
			content = new byte[header.dataLen];
			header.userId = userId;
			header.writeHeader(content);
			ByteUtil.writeInt(content, len, (int) groupId);
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"setGetGroupUserInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
		return content;
	}
}
