/*
 * Parses one group record from a buffer into an id, a name and two type bytes, and logs the
 * values; members is not filled here. Any failure is logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public final class GroupInfo {

	/**
	 * 22 bytes per record: a 4-byte id, a 16-byte name, then the type and builder bytes.
	 */
	public static short infoSize = 22;

	public long groupId;

	public String groupName;

	public byte groupType;

	public byte groupBuilder;

	public List members = new ArrayList();

	public final void parseGroupInfo(byte[] buf, int offset)
			throws ProtocolException {
		try {

			groupId = (long) ByteUtil.readUnsignedInt(buf, offset);
			offset += 4;
			byte[] data = new byte[16];
			ByteUtil.copyBytes(buf, data, offset, 0, 16);
			groupName = (new String(data, "gb2312")).trim();

			offset += 16;
			groupType = buf[offset++];
			groupBuilder = buf[offset++];
			Logger.log(7, "INFOR",
					"tcp getGroupInfo : groupId = " + groupId + ", groupName = "
							+ groupName + ", groupType = " + groupType
							+ ", groupBuilder = " + groupBuilder);
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"getUserInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
