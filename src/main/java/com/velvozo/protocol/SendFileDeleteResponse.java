/*
 * Parses a file-delete reply at the given offset. It reads an unsigned 32-bit session id, then 16
 * bytes rendered as hex into fileName, then an unsigned 16-bit fileId at offset + 20. Failures are
 * logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class SendFileDeleteResponse {
	private Packet packet;
	private long sessionId;
	private String fileName;
	public int fileId;

	public SendFileDeleteResponse() {
	}

	public final void parse(byte[] data, Packet header, int offset)	throws ProtocolException {
		try {
			this.packet = header;
			this.sessionId = ByteUtil.readUnsignedInt(data, offset);

			byte[] md5 = new byte[16];
			ByteUtil.copyBytes(data, md5, offset + 4, 0, 16);
			this.fileName = Md5.toHex(md5);

			this.fileId = ByteUtil.readUnsignedShort(data, offset + 20);
		} catch (Exception e) {
			Logger.log(7, "ERROR","SendFileDelRsp.getInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
