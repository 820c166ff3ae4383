/*
 * Builds a 20-byte file-server login packet: the header, then the 4-byte auth key written right
 * after it.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class LoginFileServerReq {
	public Packet packet;

	public LoginFileServerReq() {
		packet = new Packet();
		packet.dataLen = (short) (Packet.headerLength + 4);
		packet.sigType = 9061;
	}

	public final byte[] buildRequest(long userId, int authKey)
			throws ProtocolException {
		// The payload starts immediately after the 16-byte header.
		short nFlagIndex = Packet.headerLength;
		try {
			byte pkt[] = new byte[packet.dataLen];
			packet.userId = userId;
			packet.writeHeader(pkt);

			// authKey is already an int, so the cast leaves it unchanged.
			ByteUtil.writeInt(pkt, nFlagIndex, (int)authKey);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "LoginFileServerReq exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}
	}
}
