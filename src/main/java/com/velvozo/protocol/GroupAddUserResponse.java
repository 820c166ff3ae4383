/*
 * Decodes the group-add-user reply. parse reads the fixed fields from start, then decodes the
 * bytes from absolute offset 26 up to header.dataLen as GB2312 text. parseXmlDataBody takes the
 * trimmed string and fills level, times, interval and content. Any failure in parse, including a
 * dataLen below 26, is logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import android.util.Log;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class GroupAddUserResponse {
	public long userId;
	public int status;
	public int subStatus;
	public String level;
	public int times;
	public int interval;
	public String content;
	String xmlBody;
	private Packet header;

	public final void parse(byte[] dataBuf, Packet header, int start) throws ProtocolException {
		try {
			this.header = header;
			int offset = start;
			this.userId = ByteUtil.readUnsignedInt(dataBuf, offset);
			offset += 8;
			// Bytes sign-extend, so a status byte of 0xFF reads as -1.
			this.status = dataBuf[offset];
			offset += 1;
			this.subStatus = dataBuf[offset];
			
			// XML body starts at byte 26 of the packet
			String sourcexml = new String(dataBuf, 26, header.dataLen - 26, "gb2312");
			xmlBody = sourcexml.trim();
			parseXmlDataBody();
		} catch (Exception e) {
			Logger.log(Log.ASSERT, "ERROR", "getAddUserToGroup exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
	
	private void parseXmlDataBody() {
		String xml = xmlBody;
		int beginIndex = 0;
		int endIndex = 0;
		try {
			// Each field is cut between its open and close tags, skipping the open tag's length (7
			// for <level>). A tag that is absent, at index 0, or after its close tag leaves the
			// field unchanged.
			beginIndex = xml.indexOf("<level>");
			endIndex = xml.indexOf("</level>");
			if (endIndex > beginIndex && beginIndex > 0) {
				level = xml.substring(beginIndex + 7, endIndex);
			}

			beginIndex = xml.indexOf("<times>");
			endIndex = xml.indexOf("</times>");
			if (endIndex > beginIndex && beginIndex > 0) {
				times = parseIntOrDefault(xml.substring(beginIndex + 7, endIndex));
			}

			beginIndex = xml.indexOf("<interval>");
			endIndex = xml.indexOf("</interval>");
			if (endIndex > beginIndex && beginIndex > 0) {
				interval = parseIntOrDefault(xml.substring(beginIndex + 10, endIndex));
			}

			beginIndex = xml.indexOf("<content>");
			endIndex = xml.indexOf("</content>");
			if (endIndex > beginIndex && beginIndex > 0) {
				content = xml.substring(beginIndex + 9, endIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static private int parseIntOrDefault(String value) {
		// Non-numeric or empty text yields -1, so "<times>x</times>" sets times to -1.
		int ret = -1;
		try {
			ret = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
}
