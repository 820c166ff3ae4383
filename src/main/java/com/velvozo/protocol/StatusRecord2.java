/*
 * Holds one status byte with the reply header.
 */
package com.velvozo.protocol;

public final class StatusRecord2 {
	public Packet header;
	public byte status;
}
