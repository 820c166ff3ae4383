/*
 * Builds a 16-byte header-only heartbeat packet for the given user id.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

public final class HeartBeatReq {
	public Packet packet;
	public HeartBeatReq(){
		packet = new Packet();		
		packet.dataLen = (short) Packet.headerLength;
		packet.sigType = 9031;
	}
	
	public final byte[] buildRequest(long userId) throws ProtocolException {		
		try {
			// dataLen equals the header length, so the array holds exactly the header that
			// writeHeader fills.
			byte pkt[] = new byte[packet.dataLen];			
			
			packet.userId = userId;
			packet.writeHeader(pkt);
						
			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setHeartBeat exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}       
	}	 
	
}
