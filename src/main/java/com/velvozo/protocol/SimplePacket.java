/*
 * Header plus one flag byte and a count.
 */
package com.velvozo.protocol;

public final class SimplePacket {
	public Packet header;
	public byte flag;
	public int count;
}
