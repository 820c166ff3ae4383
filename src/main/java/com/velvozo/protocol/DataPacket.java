/*
 * Carries a packet header with an id, a raw data array and a count.
 */
package com.velvozo.protocol;

public final class DataPacket { // 数据包

	public Packet header;

	public long id;
	public byte[] data;
	public int count;
}
