/*
 * Builds a 48-byte login packet. It is the header, then the 16-byte result of Md5.digest on the
 * user name, then up to 16 bytes of the password in the platform default charset.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class LoginReq {
	private byte userIdBytes[];
	private byte passwordBytes[];
	public Packet packet;
	public LoginReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength + 16 + 16);
		packet.sigType = 9001;
	}

	public final byte[] buildRequest(long userId, String userName, String password)
	throws ProtocolException {
				
		try 
		{
			byte pkt[] = new byte[packet.dataLen];
			userIdBytes = Md5.digest(userName);
			passwordBytes = password.getBytes();

			packet.userId = userId;
			packet.writeHeader(pkt);

			// headerLength (16) is reused as the field width. A longer digest or password is cut
			// to 16 bytes, and a shorter one leaves the rest zero.
			int nLength = userIdBytes.length>Packet.headerLength?Packet.headerLength:userIdBytes.length;
			int nStartIndex = Packet.headerLength;
			ByteUtil.copyBytes(userIdBytes, pkt, 0, nStartIndex, nLength);
			// The password field therefore starts at byte 32.
			nStartIndex+=Packet.headerLength;

			nLength = passwordBytes.length>Packet.headerLength?Packet.headerLength:passwordBytes.length;
			ByteUtil.copyBytes(passwordBytes, pkt, 0, nStartIndex, nLength);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setLogin exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}      
	}
}
