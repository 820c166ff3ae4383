/*
 * Builds a 37-byte packet: the header, a zero byte at offset 16, then addReq as 8 bytes at offset
 * 20.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SetModifyUserAddInfoReq {
	public Packet packet;
	public SetModifyUserAddInfoReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength + 21);
		packet.sigType = 9276;
	}
	
	public final byte[] buildRequest(long userId, long addReq) throws ProtocolException
	{
		short nFlagIndex = Packet.headerLength;
		try 
		{
			byte pkt[] = new byte[packet.dataLen];	
			
			packet.userId = userId;
			packet.writeHeader(pkt);		
			
			// Bytes 17 to 19 are left zero, and so are bytes 28 to 36 after the long.
			pkt[nFlagIndex] = 0;
			nFlagIndex += 4;
			ByteUtil.writeLong(pkt, nFlagIndex, addReq);
			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setModifyUserAddInfo exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}      
	}
}
