/*
 * Decodes one record from a received buffer: a 4-byte id, a kind byte and a 2-byte length, then
 * that many name bytes read as GB2312 and trimmed. The received packet header is kept with it.
 */
package com.velvozo.protocol;

import com.velvozo.util.ByteUtil;

public final class NamedItemInfo {

	public int id;
	public byte kind;
	public String text;

	private Packet header;

	// decode an id, a kind byte and a length-prefixed name
	public final void decode(byte[] buffer, Packet packet, int offset)
			throws ProtocolException {
		int pos = offset;
		try {
			header = packet;

			id = (int) ByteUtil.readUnsignedInt(buffer, pos);
			pos += 4;
			kind = buffer[pos];
			pos++;
			int len = ByteUtil.readUnsignedShort(buffer, pos);
			pos += 2;

			byte[] data = new byte[len];
			ByteUtil.copyBytes(buffer, data, pos, 0, len);
			pos += len;

			text = new String(data, "gb2312").trim();
		} catch (Exception ex) {
			// Any exception during decoding is printed and rethrown as ProtocolException, and
			// fields set before it keep their new values.
			ex.printStackTrace();
			throw new ProtocolException();
		}
	}
}
