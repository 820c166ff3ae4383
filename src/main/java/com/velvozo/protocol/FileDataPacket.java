/*
 * Holds a packet header, a flag byte and length-prefixed data.
 */
package com.velvozo.protocol;

public final class FileDataPacket {
	public Packet header;
	public byte flag;
	public int length;
	public byte[] data;
}
