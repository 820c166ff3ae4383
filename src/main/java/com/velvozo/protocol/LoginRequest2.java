/*
 * Encodes a login packet sized as the header plus 16 bytes, carrying the MD5 digest of the
 * password rather than the password text.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class LoginRequest2 { // 登录请求

	public Packet header = new Packet();

	private byte[] loginBytes;

	public LoginRequest2() {
		header.dataLen = (short) (Packet.headerLength + 16);
		header.sigType = (short) 0x2349;
	}

	public final byte[] encodeLogin(long userId, String password)
			throws ProtocolException {
		byte[] content = null;
		try {
			content = new byte[header.dataLen];

			loginBytes = Md5.digest(password);
			header.userId = userId;
			header.writeHeader(content);

			// At most 16 digest bytes are copied, into content starting at index 16.
			int maxLen = (loginBytes.length > 16 ? 16 : loginBytes.length);
			ByteUtil.copyBytes(loginBytes, content, 0, 16, maxLen);
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"setLogin exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
		return content;
	}
}
