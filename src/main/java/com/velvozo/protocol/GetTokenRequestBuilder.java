/*
 * Builds the get-token request. The constructor fixes the signal type and a length of header plus
 * 4 bytes. Each call stamps the user id into the shared header and then writes it.
 */
package com.velvozo.protocol;

import android.util.Log;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class GetTokenRequestBuilder {
	public Packet header = new Packet();
	
	public GetTokenRequestBuilder() {
		this.header.dataLen = Packet.headerLength + 4;
		this.header.sigType = 9023;
	}

	public final byte[] buildGetTokenRequest(long userId, long timestamp) throws ProtocolException {
		short offset = Packet.headerLength;

		try {
			byte[] buf = new byte[this.header.dataLen];

			this.header.userId = userId;
			this.header.writeHeader(buf);

			// The cast keeps only the low 32 bits of the timestamp.
			ByteUtil.writeInt(buf, offset, (int) timestamp);
			
			return buf;
		} catch (Exception e) {
			Logger.log(Log.ASSERT, "ERROR", "setGetToken exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
