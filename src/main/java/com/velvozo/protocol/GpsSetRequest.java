/*
 * Builds a GBK-encoded request behind the shared Packet header: the constructor fixes the signal
 * type, and buildGpsRequest sizes dataLen, writes the header and appends the string's length and
 * bytes.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class GpsSetRequest {
	public Packet header = new Packet();

	public final byte[] buildGpsRequest(long uid, String s) throws ProtocolException {
		byte[] ret = null;
		try {
			byte[] t = s.getBytes("GBK");
			int k = t.length;
			// Total size is header plus two plus the byte count, e.g. 10 GBK bytes give
			// headerLength + 12; the length goes at headerLength and the bytes start two bytes
			// later.
			header.dataLen = Packet.headerLength + k + 2;
			ret = new byte[header.dataLen];
			header.userId = uid;
			header.writeHeader(ret);
			ByteUtil.writeInt(ret, Packet.headerLength, k);
			ByteUtil.copyBytes(t, ret, 0, Packet.headerLength + 2, k);
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "setsendGPSSETReq exception = " + ex.getMessage());
			ex.printStackTrace();
			throw new ProtocolException();
		}
		return ret;
	}

	public GpsSetRequest() {
		header.dataLen = Packet.headerLength;
		header.sigType = 9262;
	}
}
