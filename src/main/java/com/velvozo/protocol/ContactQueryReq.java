/*
 * Builds a 20-byte query packet: a header plus 4 more bytes, with only the header filled in by
 * writeHeader.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

public final class ContactQueryReq {
	public Packet packet;
	public ContactQueryReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength + 4);
		packet.sigType = 9255;
	}
	
	public final byte[] buildRequest(long userId) throws ProtocolException
	{
		try 
		{
			// The four bytes after the header are never written, so they stay zero from array
			// creation.
			byte pkt[] = new byte[packet.dataLen];

			packet.userId = userId;
			packet.writeHeader(pkt);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setContactInvite exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}		
	}
}
