/*
 * Builds a file data packet. It is the header, a 4-byte ssnId and 16 bytes from Md5.hexToBytes of
 * type. Then come a 4-byte fileId, a 4-byte size, a 4-byte dataLen and dataLen bytes of pData.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class SetParaReq {
	public Packet packet;

	public SetParaReq() {
		packet = new Packet();
		packet.dataLen = (short) (Packet.headerLength + 4 + Packet.headerLength + 12);
		packet.sigType = 9203;
	}

	public final byte[] buildRequest(long userId, int ssnId, String type, int fileId, int size,
			int dataLen, byte pData[]) throws ProtocolException {
		short nFlagIndex = Packet.headerLength;
		try {
			// The total is 48 plus dataLen, so 100 bytes of data make a 148-byte packet.
			// headerLength also serves as the 16-byte width of the type field.
			packet.dataLen = Packet.headerLength + 4
					+ Packet.headerLength + 12 + dataLen;
			byte pkt[] = new byte[packet.dataLen];

			packet.userId = userId;
			packet.writeHeader(pkt);

			int nStartIndex = nFlagIndex;
			byte[] byMd5 = Md5.hexToBytes(type);
			ByteUtil.writeInt(pkt, nStartIndex, ssnId);
			nStartIndex += 4;

			ByteUtil.copyBytes(byMd5, pkt, 0, nStartIndex, Packet.headerLength);
			nStartIndex += Packet.headerLength;

			ByteUtil.writeInt(pkt, nStartIndex, fileId);
			nStartIndex += 4;

			ByteUtil.writeInt(pkt, nStartIndex, size);
			nStartIndex += 4;

			ByteUtil.writeInt(pkt, nStartIndex, dataLen);
			nStartIndex += 4;

			ByteUtil.copyBytes(pData, pkt, 0, nStartIndex, dataLen);

			return pkt;
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"SetPara exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}
	}
}
