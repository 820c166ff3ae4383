/*
 * Encodes a contact invitation packet. The constructor sets a fixed 48-byte body and the signal
 * type on the header, and encodeInvite writes the header for the sending user, then the invite
 * type and the invited user's id.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class ContactInviteRequest { // 联系人邀请请求

	public Packet header = new Packet();

	public ContactInviteRequest() {
		header.dataLen = (short) (Packet.headerLength + 48);
		header.sigType = (short) 0x2389;
	}

	public final byte[] encodeInvite(long userId, int inviteType,
			long invitedUserId) throws ProtocolException {
		short len = Packet.headerLength;
		byte[] content = null;
		try {
			content = new byte[header.dataLen];
			header.userId = userId;
			header.writeHeader(content);
			ByteUtil.writeInt(content, len, inviteType);
			len += 2;
			ByteUtil.writeLong(content, len, invitedUserId);
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"setContactInvite exception = " + e.getMessage());
			e.printStackTrace();
			// Any failure is logged and rethrown as ProtocolException, so callers never get a
			// partial buffer.
			throw new ProtocolException();
		}
		return content;
	}
}
