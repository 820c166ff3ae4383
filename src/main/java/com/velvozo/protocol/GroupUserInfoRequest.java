/*
 * Builds a user-info request whose length grows with the id list. The body is a selector byte, the
 * group id at position 17, two zeroed longs at 25 and 33, a count byte at 41, then 8 bytes per id
 * from 42.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

/**
 * 单个/群组用户信息
 *
 *
 */
public final class GroupUserInfoRequest {
	public Packet packet = new Packet();

	public GroupUserInfoRequest() {
		packet.sigType = 9264;
	}

	/**
	 * 群组用户信息请求
	 * 
	 * @param userId
	 *            用户id
	 * @param groupId
	 *            群id
	 * @param userInfo
	 *            用户id列表
	 */
	public final byte[] buildGetGroupUserInfo(long userId, long groupId, long[] userInfo, int flag)
			throws ProtocolException {
		int offset = Packet.headerLength;
		try {
			packet.dataLen = 42;
			if (userInfo != null)
				packet.dataLen = userInfo.length * 8 + 42;
			byte[] bytes = new byte[packet.dataLen];

			packet.userId = userId;

			packet.writeHeader(bytes);

			// With flag 0 the selector is 0 for group id -1 and 1 otherwise; any other flag writes
			// 3.
			if (flag == 0)
				bytes[offset] = (groupId == -1) ? (byte)0 : 1;
			else
				bytes[offset] = 3;
			ByteUtil.writeLong(bytes, 17, groupId);
			ByteUtil.writeLong(bytes, 25, 0L);
			ByteUtil.writeLong(bytes, 33, 0L);
			if (userInfo == null) {
				bytes[41] = 0;
			} else {
				bytes[41] = (byte) userInfo.length;
				for (int i = 0; i < userInfo.length; ++i)
					ByteUtil.writeLong(bytes, i * 8 + 42, userInfo[i]);
			}

			return bytes;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setGetGroupUserInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
