/*
 * Decodes a 10-byte user snapshot from a TCP buffer and logs the result. The snapshot holds an
 * 8-byte little-endian user id, then a type byte and a status byte.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SessionUserInfo {

	public long userId;
	public byte userType;
	public byte status;

	/**
	 * Matches the 8 + 1 + 1 bytes that decodeSessionUser reads.
	 */
	public static short headerSize = 10;

	// a tcp user info snapshot
	public final void decodeSessionUser(byte[] buffer, int offset)
			throws ProtocolException {
		int pos = offset;
		try {
			pos += 0;
			userId = ByteUtil.readLongLE(buffer, pos);
			pos += 8;
			userType = buffer[pos];
			pos++;
			status = buffer[pos];
			pos++;

			Logger.log(7, "INFOR",
					"tcp getSessionUserInfo : userId = " + userId
							+ ", userType = " + userType + ", status = "
							+ status);
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"getSessionUserInfo exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}
	}
}
