/*
 * Builds the invite request packet. It is the header, then one flag byte set to 1, then the
 * invited user's 8-byte id, 25 bytes in all.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class ContactInviteReq {
	public Packet packet;
	public ContactInviteReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength + 4);
		packet.sigType = 9266;
	}
	
	public final byte[] buildRequest(long userId, long inviteUserId) throws ProtocolException
	{
		try 
		{
			// This replaces the size set in the constructor, so the header always carries 16 + 1 +
			// 8 = 25.
			packet.dataLen = (short)(Packet.headerLength + 1 + 8);
			byte pkt[] = new byte[packet.dataLen];

			packet.userId = userId;
			packet.writeHeader(pkt);

			int offset = Packet.headerLength;
			pkt[offset] = 1;

			offset += 1;
			ByteUtil.writeLong(pkt, offset, inviteUserId);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setContactInvite exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}     
	}
}
