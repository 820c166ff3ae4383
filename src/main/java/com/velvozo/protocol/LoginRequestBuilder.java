/*
 * Builds the login request, whose body is XML-like text carrying the software id and version. Each
 * call sizes the shared header to the header plus the body length, stamps the user id, writes the
 * header and copies the body in.
 */
package com.velvozo.protocol;

import android.util.Log;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class LoginRequestBuilder {
	public Packet header = new Packet();
	
	public LoginRequestBuilder() {
		this.header.dataLen = Packet.headerLength;
		this.header.sigType = 9220; // define signal type i.e. command word
	}

	public final byte[] buildLoginRequest(long userId, String softwareId, String softwareVersion) throws ProtocolException {
		try {
			String info = "<xml version='1.0' encoding='GB2312'>" + "<branch>" + softwareId + "</branch>"
					+ "<pttversion>" + softwareVersion + "</pttversion>";
			// getBytes() uses the platform default charset, so the byte count, not the string
			// length, sets the size.
			byte[] bytes = info.getBytes();

			this.header.dataLen = Packet.headerLength + bytes.length;
			byte[] buf = new byte[this.header.dataLen];

			this.header.userId = userId;
			this.header.writeHeader(buf);

			ByteUtil.copyBytes(bytes, buf, 0, 16, bytes.length);
			
			return buf;
		} catch (Exception e) {
			Logger.log(Log.ASSERT, "ERROR", "setLogin exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
