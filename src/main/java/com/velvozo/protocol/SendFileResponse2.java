/*
 * Parses a send-file reply. It reads a 32-bit fileId, 16 bytes rendered as hex into fileName, then
 * a type byte at offset + 20. Failures are logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

public final class SendFileResponse2 {
	private Packet packet;
	public int fileId;
	public String fileName;
	public int fileType;
	public long offset;
	public long size;

	public SendFileResponse2() {
	}

	public final void parse(byte[] data, Packet header, int offset) throws ProtocolException {
		try {
			this.packet = header;
			
			this.fileId = (int) ByteUtil.readUnsignedInt(data, offset);

			byte[] md5 = new byte[16];
			
			ByteUtil.copyBytes(data, md5, offset + 4, 0, 16);
			this.fileName = Md5.toHex(md5);

			this.fileType = data[offset + 20];
			
			// Only type 3 carries the offset and size fields. For other types they keep their
			// earlier values, which are 0 on a new instance. The parameter hides the field, hence
			// this.offset.
			if (fileType == 3) {
				this.offset = ByteUtil.readUnsignedInt(data, offset + 21);
				this.size = ByteUtil.readUnsignedInt(data, offset + 25);
			}
		} catch (Exception e) {
			Logger.log(7, "ERROR", "SendFileRsp.getInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
