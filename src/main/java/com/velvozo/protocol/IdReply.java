/*
 * Holds a single id with the header of the reply carrying it.
 */
package com.velvozo.protocol;

public final class IdReply {
	public long id;
	public Packet header;
}
