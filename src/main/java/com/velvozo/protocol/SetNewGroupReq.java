/*
 * Builds a 32-byte new-group packet: the header plus the group name in GBK, shortened to fit 16
 * bytes.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SetNewGroupReq {
	private byte groupNameBytes[];
	public Packet packet;
	public SetNewGroupReq(){
		packet = new Packet();		
		packet.dataLen = (short)(Packet.headerLength + 16);
		packet.sigType = 9009;
	}

	public final byte[] buildRequest(long userId, String groupName) throws ProtocolException
	{
		short nFlagIndex = Packet.headerLength;
		try 
		{
			// The array is sized before the name is shortened, because the packet size is fixed at
			// 32.
			byte pkt[] = new byte[packet.dataLen];
			int maxLen = 0;
			groupNameBytes = groupName.getBytes("GBK");
			// Drop trailing characters until the encoded name fits in 16 bytes.
			while(groupNameBytes.length> 16){
				// Each pass drops one character, which keeps multi-byte characters whole. For
				// example, a name of 10 two-byte characters (20 bytes) loses 2 characters to reach
				// 16.
				maxLen = groupName.length() - 1;
				groupName = groupName.substring(0, maxLen);
				groupNameBytes = groupName.getBytes("GBK");
			}

			packet.userId = userId;
			packet.writeHeader(pkt);
			int nLength = 16;
			ByteUtil.copyBytes(groupNameBytes, pkt, 0, nFlagIndex, nLength);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setNewGroup exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}      
	}
}
