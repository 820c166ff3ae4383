/*
 * Decodes a file info reply body after the 16-byte header. It reads a 4-byte unsigned file id, 16
 * raw name bytes, a 2-byte type and a status byte, then an 8-byte size at offset 39.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class SendFileSetGetRsp {
	private Packet header;
	public long fileId;
	public long fileSize;
	public String fileName;
	public int fileType;
	public byte fileStatus;

	public final void parseInfo(byte[] pData, Packet pktHdrRsp) throws ProtocolException {
		try {
			header = pktHdrRsp;
			fileId = ByteUtil.readUnsignedInt(pData, Packet.headerLength);
			byte byFileName[] = new byte[Packet.headerLength];
			ByteUtil.copyBytes(pData, byFileName, Packet.headerLength+4, 0, Packet.headerLength);
			// The name is built by Md5.toHex from the 16 raw bytes rather than decoded as
			// characters.
			fileName = Md5.toHex(byFileName);
			fileType = ByteUtil.readUnsignedShort(pData, Packet.headerLength+4+16);
			fileStatus = pData[Packet.headerLength+4+16+2];
			fileSize = ByteUtil.readLongLE(pData, Packet.headerLength+4+16+2+1);
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "SendFileSetGetRsp.getInfo exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}
	}
}
