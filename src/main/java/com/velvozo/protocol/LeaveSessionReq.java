/*
 * Builds a 20-byte leave request: the header followed by the session id as a 4-byte int.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class LeaveSessionReq {
	public Packet packet;
	public LeaveSessionReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength + 4);
		packet.sigType = 9021;
	}
	
	public final byte[] buildRequest(long userId, long ssnId) throws ProtocolException
	{	
		short nFlagIndex = Packet.headerLength;
		try 
		{
			byte pkt[] = new byte[packet.dataLen];	

			packet.userId = userId;
			packet.writeHeader(pkt);

			// The long session id is cast to int, so only its low 32 bits are sent.
			ByteUtil.writeInt(pkt, nFlagIndex, (int)ssnId);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setLeaveSession exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}      
	}
}
