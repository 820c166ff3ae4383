/*
 * Builds the fixed 177-byte send-file set/get request. After the header come a build int, a server
 * hash parsed from hex text, a zero int, a 64-byte path field and a 64-byte name field, then the
 * file type byte and the file size as a long.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

//packet for the send file set/get request
public final class SendFileSetGetPacket {
	public Packet packet;

	public SendFileSetGetPacket() {
		packet = new Packet();
		packet.dataLen = 177;
		packet.sigType = 9207;
	}

	public final byte[] buildSendFileSetGet(long objId, int build, String server,
			String pathname, String filename, byte fileType, long fileSize)
			throws ProtocolException {
		int dataSize;
		byte[] pack;
		int offset;

		try {
			dataSize = packet.dataLen;
			pack = new byte[dataSize];
			packet.userId = objId;
			packet.writeHeader(pack);

			// The body starts at 16, and the fields then take 4 + 16 + 4 + 64 + 64 + 1 + 8 = 161
			// bytes, which with the first 16 fills the 177 allocated.
			offset = 16;

			byte[] hash;
			hash = Md5.hexToBytes(server);

			ByteUtil.writeInt(pack, offset, build);
			offset += 4;

			// Copy the server hash
			ByteUtil.copyBytes(hash, pack, 0, offset, Packet.headerLength);
			offset += 16;

			// Next int field is always written as 0
			ByteUtil.writeInt(pack, offset, 0);
			offset += 4;

			byte[] nameBytes;
			nameBytes = filename.getBytes("GBK");
			byte[] pathBytes;
			pathBytes = pathname.getBytes("GBK");

			// Path and name are copied as their full GBK bytes, but the offset always moves a
			// fixed 64, and any unused part of each field stays zero.
			ByteUtil.copyBytes(pathBytes, pack, 0, offset, pathBytes.length);
			offset += 64;

			ByteUtil.copyBytes(nameBytes, pack, 0, offset, nameBytes.length);
			offset += 64;

			pack[offset] = fileType;
			offset++;

			ByteUtil.writeLong(pack, offset, fileSize);
			offset += 8;
		} catch (Exception x) {
			Logger.log(7, "ERROR",
					"SendFileSetGetReq exception = " + x.getMessage());
			x.printStackTrace();
			throw new ProtocolException();
		}

		return pack;
	}
}
