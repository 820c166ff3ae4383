/*
 * Builds a header-only login message. The constructor sets the length to the bare header.
 * buildLogin stamps the zone id into the header's user-id slot.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

/**
 * 登录
 */
public final class LoginRequest{
	public Packet packet = new Packet();
	public LoginRequest() {
		packet.dataLen = Packet.headerLength;
		packet.sigType = 9003;
	}
	/**
	 * 用户登录
	 * @return 设置完成的登录信息
	 */
	public final byte[] buildLogin(long zoneId) throws ProtocolException{
		try {
			byte[] bytes = new byte[packet.dataLen];
			packet.userId = zoneId;
			packet.writeHeader(bytes);

			return bytes;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setLogin exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
