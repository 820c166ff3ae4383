/*
 * Holds an id, an int flag and the header it arrived with.
 */
package com.velvozo.protocol;

public final class IdRecord {
	public long id;
	public int flag;
	public Packet header;
}
