/*
 * Holds from and to ids, a type and the reply header.
 */
package com.velvozo.protocol;

public final class TimedRecord {
	public long fromId;
	public long toId;
	public int type;
	public Packet header;
}
