/*
 * The constructor decodes a session record. It reads an 8-byte id, an 8-byte create time, a
 * 20-byte gb2312 name and a 16-byte description, then a level byte at offset 52.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class NewSessionInfo {
	private boolean parsed;
	public long ssnId;
	public String ssnName;
	public String ssnDescription;
	public long createTime;
	private int level;

	public NewSessionInfo(byte pkt[], int offset) {
		parsed = false;
		try {
			int start = offset;									
			ssnId = ByteUtil.readLong(pkt, start);
			createTime = ByteUtil.readLong(pkt, start + 8); 
			
			byte byName[] = new byte[20];
			ByteUtil.copyBytes(pkt, byName, start + 16, 0, 20);
			ssnName= new String(byName, "gb2312").trim();
			byName = new byte[16];
			ByteUtil.copyBytes(pkt, byName, start + 20 + 16, 0, 16);
			ssnDescription = new String(byName, "gb2312").trim();
			level = pkt[start + 20 + 16 + 16];
			
			// parsed stays false if any read fails. The exception is only logged, so fields read
			// before the failure keep their values.
			parsed = true;
		} catch (Exception ex) {
			Logger.log(1, "INFOR", "getNewSsnInfo exception = " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public final int getLevel() {
		return level;
	}
}
