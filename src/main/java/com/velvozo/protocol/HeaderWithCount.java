/*
 * Pairs a Packet header with an int count in public fields.
 */
package com.velvozo.protocol;

public final class HeaderWithCount {
	public Packet header;
	public int count;
}
