/*
 * Reads and writes a 40-byte user entry: a 32-byte GB2312/GBK name field followed by an 8-byte
 * number. The constructor decodes an entry from a stream and encode writes one out, and each sets
 * valid to show whether it finished without an exception.
 */
package com.velvozo.protocol;

import com.velvozo.util.ByteUtil;

public final class UserEntry {
	public String name;
	public long number;
	public boolean valid;

	public UserEntry(byte[] stream, int offset) {
		try {
			byte[] data;
			data = new byte[32];
			ByteUtil.copyBytes(stream, data, offset, 0, 32);
			offset += 32;

			name = new String(data, "gb2312").trim();
			number = ByteUtil.readLongLE(stream, offset);
			offset += 8;

			valid = true;
		} catch (Exception ex) {
			valid = false;
		}
	}

	public final void encode(byte[] dest, int offset) {
		try {
			byte[] bytes;
			bytes = name.getBytes("GBK");

			// Names longer than 32 bytes are cut, and shorter ones leave the rest of the field in
			// dest as it was.
			if (bytes.length <= 32) {
				ByteUtil.copyBytes(bytes, dest, 0, offset, bytes.length);
			} else {
				ByteUtil.copyBytes(bytes, dest, 0, offset, 32);
			}

			offset += 32;
			ByteUtil.writeLong(dest, offset, number);
			offset += 8;

			valid = true;
		} catch (Exception ex) {
			valid = false;
		}
	}

}
