/*
 * Builds a variable-length GPS packet: the header, send_id written twice as 4-byte ints, then the
 * content in GBK.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SetGpsReq {
	public Packet packet;
	public SetGpsReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength);
		packet.sigType = 9400;
	}

	public final byte[] buildRequest(long userId, long send_id, String content) throws ProtocolException
	{
		short nFlagIndex = Packet.headerLength;
		try 
		{
			byte content_byte[] = null;
			int content_length;
			// A null content throws here and is reported as a ProtocolException.
			content_byte = content.getBytes("GBK");
			content_length = content_byte.length;
			// The length is the content byte count plus 24, so a 100-byte body gives 124. This
			// replaces the constructor's 16 on each call.
			packet.dataLen = Packet.headerLength + content_length + 8;
			byte pkt[] = new byte[packet.dataLen];
			packet.userId = userId;
			packet.writeHeader(pkt);

			int nStartIndex = nFlagIndex;           
			// Both int fields take the low 32 bits of send_id.
			ByteUtil.writeInt(pkt, nStartIndex, (int)send_id);
			ByteUtil.writeInt(pkt, nStartIndex+4, (int)send_id);
			nStartIndex += 8;

			ByteUtil.copyBytes(content_byte, pkt, 0, nStartIndex, content_length);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setsendGPSSETReq exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}   
	}
}
