/*
 * Holds a from/to id pair, a type byte and a flag byte, with the carrying header.
 */
package com.velvozo.protocol;

public final class ExtendedRecord {
	public long from;
	public long to;
	public byte type;
	public byte flag;
	public Packet header;
}
