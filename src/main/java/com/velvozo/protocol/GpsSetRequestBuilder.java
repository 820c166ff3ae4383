/*
 * Builds the GPS-set request. Each call resizes the shared header to the header length plus 9,
 * stamps the user id, writes the header, and then appends the flag and the value.
 */
package com.velvozo.protocol;

import android.util.Log;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class GpsSetRequestBuilder {
	public Packet header = new Packet();

	public GpsSetRequestBuilder() {
		this.header.dataLen = Packet.headerLength;
		this.header.sigType = 9270;
	}

	public final byte[] buildGpsSetRequest(long userId, long gps) throws ProtocolException {
		try {
			int dataLen = 8 + 1;	// 1 flag byte followed by an 8-byte value
			this.header.dataLen = Packet.headerLength + dataLen;
			byte[] buf = new byte[this.header.dataLen];

			this.header.userId = userId;
			this.header.writeHeader(buf);

			// The flag byte is always 1. The 8-byte value follows at headerLength + 1, which fills
			// the buffer exactly.
			buf[Packet.headerLength] = 1;
			ByteUtil.writeLong(buf, Packet.headerLength + 1, gps);

			return buf;
		} catch (Exception e) {
			Logger.log(Log.ASSERT, "ERROR", "setsendGPSSETReq exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
