/*
 * Builds the request packet that adds up to five users to a group. The constructor fixes the body
 * size and signal type on the shared header. encodeAddUsers then fills a buffer of exactly that
 * size with the header, the group id, the count and the ids.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class AddUserToGroupRequest { // 往群里加联系人请求

	public Packet header = new Packet();

	private long[] userIds;

	public AddUserToGroupRequest() {
		header.dataLen = (short) (Packet.headerLength + 5 + 40);
		header.sigType = (short) 0x237d;

		// The body has room for five 8-byte ids, which is 40 bytes, plus 5 bytes for the group id
		// and count.
		userIds = new long[5];
		for (int i = 0; i < 5; i++) {
			userIds[i] = 0;
		}
	}

	public final byte[] encodeAddUsers(long userId, long groupId, byte count,
			long[] userIds) throws ProtocolException {
		short len = Packet.headerLength;
		byte[] content = null;
		try {
			content = new byte[header.dataLen];

			header.userId = userId;
			header.writeHeader(content);
			ByteUtil.writeInt(content, len, (int) groupId);
			len += 4;
			content[len++] = count;

			// Each id goes at a fixed 8-byte stride after the count byte. With count 2, ids land
			// at headerLength+5 and headerLength+13.
			for (int i = 0; i < count; i++) {
				ByteUtil.writeLong(content, len + i * 8, userIds[i]);
			}
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"setAddUserToGroup exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
		return content;
	}
}
