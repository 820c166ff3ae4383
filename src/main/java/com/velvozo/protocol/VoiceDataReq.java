/*
 * Builds a voice data packet of 27 + nLen bytes. It is the header, then fromId and toId as 4-byte
 * ints, a 2-byte voiceCount and a constant byte 20, then nLen bytes of voice data.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class VoiceDataReq {
	public Packet packet;
	public VoiceDataReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength + 11);
		packet.sigType = 9027;
	}
	
	public final byte[] buildRequest(long userId, long fromId, long toId, int voiceCount, byte pBuf[], int nLen) throws ProtocolException
	{
		short nFlagIndex = Packet.headerLength;
		try 
		{		
			packet.userId = userId;
			// Adds nLen to the stored length, so on a new instance 100 bytes of voice give 127.
			packet.dataLen += nLen;
			byte pkt[] = new byte[packet.dataLen];
			packet.writeHeader(pkt);

			int nStartIndex = nFlagIndex;
            // Both ids are cast to int, keeping only their low 32 bits.
            ByteUtil.writeInt(pkt, nStartIndex, (int)fromId);
            nStartIndex += 4;
            ByteUtil.writeInt(pkt, nStartIndex, (int)toId);
            nStartIndex += 4;
            ByteUtil.writeShort(pkt, nStartIndex, voiceCount);
            nStartIndex += 2;
            pkt[nStartIndex] = 20;
            nStartIndex += 1;

            ByteUtil.copyBytes(pBuf, pkt, 0, nStartIndex, nLen);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setVoiceData exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}      
	}
}
