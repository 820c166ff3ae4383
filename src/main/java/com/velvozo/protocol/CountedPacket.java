/*
 * Carries a packet header together with a timestamp and a count.
 */
package com.velvozo.protocol;

public final class CountedPacket { // 计数包

	public Packet header;
	public long timestamp;
	public int count;
}
