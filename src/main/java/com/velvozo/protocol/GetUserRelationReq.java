/*
 * Builds a header-only request of 16 bytes for the given user, with nothing after the header.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

public final class GetUserRelationReq {
	public Packet packet;
	public GetUserRelationReq(){
		packet = new Packet();		
		packet.dataLen = Packet.headerLength;
		packet.sigType = 9109;
	}
	
	public final byte[] buildRequest(long userId) throws ProtocolException {		
		try {
			byte pkt[] = new byte[packet.dataLen];
			packet.userId = userId;
			packet.writeHeader(pkt);
			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setGetUserRelation exception = " + ex.getMessage());
			ex.printStackTrace();
			// Any failure while writing the header is logged and raised as a ProtocolException
			// without the cause.
			throw new ProtocolException();
		}       
	}	 
}
