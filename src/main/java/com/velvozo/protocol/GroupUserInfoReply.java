/*
 * Decodes one group member record of 27 bytes starting at pktIndex. It is an 8-byte id, a 16-byte
 * gb2312 name trimmed of padding, then single bytes for online state, avatar index and member
 * type.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class GroupUserInfoReply {
	public long userId;
	public UserInfo user;
	public byte memberType;
	public static short RECORD_SIZE=27;

	public final void parseGroupUserInfo(byte pkt[], int pktIndex)
			throws ProtocolException {
		int start = pktIndex + 0;
		try {
			userId = ByteUtil.readLongLE(pkt, start);

			user = new UserInfo(userId);
			byte name[] = new byte[16];
			ByteUtil.copyBytes(pkt, name, pktIndex + 8, 0, 16);
			String userName = new String(name, "gb2312").trim();
			user.setName(userName);
			user.setOnlineState(pkt[pktIndex + 24]);
			// The cast sign-extends the byte, so avatar values above 127 come out negative.
			user.setAvatarIndex((int) pkt[pktIndex + 24 + 1]);
			memberType = pkt[pktIndex + 24 + 1 + 1];
			Logger.log(7, "INFOR",
					"tcp getGroupUserInfo : userId = " + userId
							+ ", userName = " + user.getDisplayName()
							+ ", status = " + user.getOnlineState()
							+ ", picIndex = " + user.getAvatarIndex()
							+ ", memberType = " + memberType);
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "getGroupUserInfo exception = "
					+ ex.getMessage());
			ex.printStackTrace();

			// Failures, such as a record running past the array end, are logged and rethrown as
			// ProtocolException.
			throw new ProtocolException();
		}
	}
}
