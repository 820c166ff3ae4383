/*
 * Carries a packet header with a count, a flag and relation user entries.
 */
package com.velvozo.protocol;

public final class ResponsePacket { // 响应包

	public Packet header;

	public int count;
	public byte flag;

	public RelationUserInfoResponse[] items;
}
