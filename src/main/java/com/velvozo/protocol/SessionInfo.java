/*
 * Decodes a session record. It reads a 4-byte session id, three 8-byte user ids at offsets 4, 12
 * and 20, and a 4-byte create time at 28. Six single-byte level and type fields follow at 32 to
 * 37, then two level bytes at 38 and 39. Decoded values are private and only logged.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SessionInfo {
	private long sessionId;
	private long creator;
	private long talker;
	private long calledId;
	private long createTime;
	private byte sessionType;
	private byte creatorLevel;
	private byte talkerLevel;
	private byte creatorType;
	private byte talkerIdType;
	private byte calledUserType;
	private byte levels[] = new byte[2];
	private static short RECORD_SIZE = 39;
	public SessionInfo() {
		// levels is already zero-filled by array creation.
		for(int i=0;i<2;i++)
			levels[1]=0;
	}

	public final void parseSessionInfo(byte pkt[], int index) throws ProtocolException {
		try {
			int start = index;
			// Session id and create time are read as unsigned ints, so they fit in the long fields
			// without going negative.
			sessionId = ByteUtil.readUnsignedInt(pkt, start);

			creator = ByteUtil.readLongLE(pkt, start + 4);

			calledId = ByteUtil.readLongLE(pkt, start + 12);

			talker = ByteUtil.readLongLE(pkt, start + 20);

			createTime = ByteUtil.readUnsignedInt(pkt, start + 28);

			sessionType = pkt[start + 32];

			creatorLevel = pkt[start + 33];

			talkerLevel = pkt[start + 34];

			creatorType = pkt[start + 35];

			calledUserType = pkt[start + 36];

			talkerIdType = pkt[start + 37];
			
			levels[0]= pkt[start + 38];
			levels[1]= pkt[start + 39];

			Logger.log(7, "INFOR", "tcp getSessionInfo : sessionId = " + sessionId + ", creator = " + creator + ", calledId = " + calledId + ", talker = " + talker +
					", createTime = " + createTime + ", sessionType = " + sessionType + ", creatorLevel = " + creatorLevel + ", talkerLevel = " + talkerLevel +
					", creatorType = " + creatorType + ", nCalledUserType = " + calledUserType + ", nTalkerIdType = " + talkerIdType);
		} catch (Exception ex) {
			Logger.log(7, "ERROR", "getSessionInfo exception = " + ex.getMessage());
			ex.printStackTrace();

			throw new ProtocolException();
		}
	}
}
