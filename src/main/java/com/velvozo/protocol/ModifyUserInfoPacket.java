/*
 * Builds two kinds of user-info update on one shared Packet header. The plain form carries a
 * length byte followed by a remark of at most 16 GBK bytes. The extended form carries a length
 * byte and, only when that byte is 255, a port int and an address given as hex text and turned
 * into bytes.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class ModifyUserInfoPacket {
	private byte[] remarkBytes;

	public Packet packet;

	public ModifyUserInfoPacket() {
		packet = new Packet();
		packet.dataLen = Packet.headerLength + 17;
		packet.sigType = 9117;
	}

	// Add in addr string
	public final byte[] buildModifyUserAddInfoExt(long userId, int len,
			int port, String addr) throws ProtocolException {
		byte[] pack = null;
		int offset = Packet.headerLength;

		// The extended form sets its own body size and signal type on the shared header, and these
		// stay set for later calls on this instance.
		packet.dataLen = Packet.headerLength + 21;
		packet.sigType = 9268;

		try {
			pack = new byte[packet.dataLen];
			packet.userId = userId;
			packet.writeHeader(pack);

			pack[offset] = (byte) len;

			// For any other len, the body after the length byte stays zero.
			if (len == 255) {
				byte[] addrByte = Md5.hexToBytes(addr);

				ByteUtil.writeInt(pack, offset + 1, port);
				offset += 5;

				ByteUtil.copyBytes(addrByte, pack, 0, offset, Packet.headerLength);
				offset += 16;
			}
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setModifyUserAddInfo exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}
		return pack;
	}

	// Modify the additional info packet
	public final byte[] buildModifyUserAddInfo(long userId, String inStr,
			int len) throws ProtocolException {
		byte[] pack = null;
		int offset = Packet.headerLength;

		try {
			pack = new byte[packet.dataLen];

			remarkBytes = inStr.getBytes("GBK");

			// Characters are removed from the end one at a time until the GBK form fits in 16
			// bytes. For example, a 10-character Chinese remark of 20 bytes loses two characters
			// and keeps 16 bytes.
			int counter = 1;
			while (remarkBytes.length > 16) {
				String subStr = inStr.substring(0, inStr.length() - counter);
				remarkBytes = subStr.getBytes("GBK");

				counter++;
			}

			packet.userId = userId;
			packet.writeHeader(pack);

			// Only the low 8 bits of len are stored.
			pack[offset] = (byte) len;
			offset += 1;

			int remarkLen = remarkBytes.length;
			if (remarkLen > 16) {
				ByteUtil.copyBytes(remarkBytes, pack, 0, offset, 16);
				offset += 16;

			} else {
				ByteUtil.copyBytes(remarkBytes, pack, 0, offset, remarkLen);
				offset += remarkLen;
			}
		} catch (Exception ex) {
			Logger.log(7, "ERROR",
					"setModifyUserAddInfo exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}

		return pack;
	}

}
