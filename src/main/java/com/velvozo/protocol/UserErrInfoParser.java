/*
 * Decodes a user error notice. It reads an 8-byte user id from start, then a 2-byte error code
 * right after it, and logs both. Any read failure becomes a ProtocolException.
 */
package com.velvozo.protocol;

import android.util.Log;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class UserErrInfoParser {
	private long userId;
	private int errCode;
	
	public final void parseUserErrInfo(byte[] dataBuf, int start) throws ProtocolException {
		try {
			int offset = start;
			this.userId = ByteUtil.readLongLE(dataBuf, offset);
			offset += 8;
			// The unsigned read yields 0 to 65535.
			this.errCode = ByteUtil.readUnsignedShort(dataBuf, offset);
			
			Logger.log(Log.ASSERT, "INFOR", "tcp getUserErrInfo : userId = " + this.userId + ", errCode = " + this.errCode);
		} catch (Exception e) {
			Logger.log(Log.ASSERT, "ERROR", "getUserErrInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
	
	static public short retryCount = 10;
}
