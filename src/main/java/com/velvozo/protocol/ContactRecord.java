/*
 * Represents a contact as an id and name. It can be built directly, from the "id,name" text form,
 * or from a binary record of an 8-byte id followed by a 32-byte gb2312 name. toString produces the
 * text form with a CRLF ending.
 */
package com.velvozo.protocol;

import com.velvozo.util.ByteUtil;
import com.velvozo.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class ContactRecord { // 联系人记录

	private final int protocolVersion = 0x02;
	public long userId;
	public String name;

	public ContactRecord(long userId, String name) {
		this.userId = userId;
		this.name = name.trim();
	}

	public ContactRecord(String str) { // "id,name"格式的字符串
		try {
			Vector vc = StringUtils.splitToVector(str, ",");// 将str按","拆分成个数据
			// Anything but exactly two parts, or an id that does not parse, leaves userId at -1.
			if (vc.size() == 2) {
				name = new String((String) vc.get(1));
				userId = Long.parseLong((String) vc.get(0));// 解析ID
			} else {
				userId = -1;
			}
			vc.clear();// 清空数组
		} catch (Exception e) {
			userId = -1;
		}
	}

	public ContactRecord(byte[] str, int offset) { // buffer里读取数据的句柄
		try {
			userId = ByteUtil.readLongLE(str, offset);
			offset += 8;
			name = new String(str, offset, 32, "gb2312").trim(); // 读取联系人名称（32个字节）
		} catch (UnsupportedEncodingException e) {
			name = "";
			e.printStackTrace();
		}
	}

	@Override
	public final String toString() {
		return userId + "," + name + "\r\n";
	}
}
