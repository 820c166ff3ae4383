/*
 * Pairs a Packet header with a long userId in public fields.
 */
package com.velvozo.protocol;

public final class HeaderWithUserId {
	public Packet header;
	public long userId;
}
