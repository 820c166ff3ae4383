/*
 * Encodes and decodes the 16-byte header that the requests here start with. The layout is a 2-byte
 * length, a version byte, a user id type byte, a 2-byte signal type, a 2-byte sequence number and
 * an 8-byte user id. Builders set dataLen, sigType and userId before calling writeHeader on an
 * array sized to dataLen.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class Packet {

	public int dataLen;

	private byte version;

	private byte userIdType;

	public int sigType;

	private int seqNo;

	public long userId;

	public static short headerLength = 16;

	public Packet() {
		version = 0;
		userIdType = 0;
		// seqNo starts at 13 for each new packet, and only readHeader changes it.
		seqNo = 13;		
	}

	public final void writeHeader(byte pkt[])
			throws ProtocolException {
		try {
			// dataLen should match the array length, and the header fields fill bytes 0 to 15.
			ByteUtil.writeShort(pkt, 0, dataLen);
			pkt[2] = version;
			pkt[3] = userIdType;
			ByteUtil.writeShort(pkt, 4, sigType);
			ByteUtil.writeShort(pkt, 6, seqNo);
			ByteUtil.writeLong(pkt, 8, userId);
			Logger.log(7, "INFOR",
					"setHeaderReq : nDataLen = " + dataLen + ", nVersion = "
							+ version + ", nUserIdType = " + userIdType
							+ ", nSigType = " + sigType + ", nSeqNo = " + seqNo
							+ ", nUserId = " + userId);
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setHeaderReq exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}
	}

	public final void readHeader(byte pkt[], int start)
			throws ProtocolException {
		try {
			dataLen = ByteUtil.readUnsignedShort(pkt, start);
			version = pkt[start + 2];
			userIdType = pkt[start + 3];
			sigType = ByteUtil.readUnsignedShort(pkt, start + 4);
			seqNo = ByteUtil.readUnsignedShort(pkt, start + 6);
			// Length, signal type and sequence are read as unsigned shorts, so they range from 0
			// to 65535.
			userId = ByteUtil.readLongLE(pkt, start + 8);
			Logger.log(7, "INFOR",
					"getHeaderReq : nDataLen = " + dataLen + ", nVersion = "
							+ version + ", nUserIdType = " + userIdType
							+ ", nSigType = " + sigType + ", nSeqNo = " + seqNo
							+ ", nUserId = " + userId);

		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"getHeaderReq exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();		
		}
	}
}
