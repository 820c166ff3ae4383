/*
 * Builds a contact-list request whose size depends on the number of ids. The length set in the
 * constructor is replaced on every build.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

/**
 * 网络联系人列表
 */
public final class NetContactListRequest {
	public Packet packet = new Packet();

	public NetContactListRequest() {
		packet.dataLen = Packet.headerLength + 4;
		packet.sigType = 9230;
	}

	/**
	 * 
	 * @param userId
	 *            用户ID
	 * @param contactId
	 *            联系人ID列表
	 * @param sessionId
	 *            会话ID
	 * @return 设置完成的网络联系人列表
	 */
	public final byte[] buildNetContactList(long userId, long[] contactId, long sessionId)
			throws ProtocolException {
		int offset = Packet.headerLength;
		try {
			// The body is a 4-byte session id, a 1-byte count, then 8 bytes per id. Two ids, for
			// example, give headerLength + 21 bytes. A null array fails here and becomes
			// ProtocolException.
			packet.dataLen = Packet.headerLength + 5;
			packet.dataLen += contactId.length * 8;
			byte[] bytes = new byte[packet.dataLen];

			packet.userId = userId;

			packet.writeHeader(bytes);

			ByteUtil.writeInt(bytes, offset, (int) sessionId);
			offset += 4;
			bytes[offset] = (byte) contactId.length;
			offset++;
			for (int i = 0; i < contactId.length; i++) {
				ByteUtil.writeLong(bytes, offset + i * 8, contactId[i]);
			}
			return bytes;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setNetContact exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
