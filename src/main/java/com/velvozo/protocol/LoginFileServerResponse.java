/*
 * Parses a file server login reply. It keeps the already-read header and reads an unsigned 16-bit
 * status at the given offset; failures become ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class LoginFileServerResponse { // 登录文件服务器回应

	private Packet header;
	public int status;

	public final void parseResponse(byte[] buf, Packet header, int offset)
			throws ProtocolException {
		try {
			this.header = header;
			status = ByteUtil.readUnsignedShort(buf, offset);
		} catch (Exception e) {
			Logger.log(7, "ERROR",
					"LoginFileServerRsp exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
