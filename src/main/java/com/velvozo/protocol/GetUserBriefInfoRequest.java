/*
 * Builds a header-only request of signal type 9007; the user id is the only value that changes per
 * call, and failures are logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

public final class GetUserBriefInfoRequest {
    public Packet header = new Packet();

    public GetUserBriefInfoRequest() {
        header.dataLen = Packet.headerLength;
        header.sigType = 9007;
    }

    public final byte[] buildRequest(long userId)
			throws ProtocolException {
		try {
            byte[] data = new byte[header.dataLen];
            header.userId = userId;
            header.writeHeader(data);
			return data;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setGetUserBriefInfo exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
