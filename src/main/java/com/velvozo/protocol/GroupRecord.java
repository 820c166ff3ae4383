/*
 * Pairs a packet header with a size for a group list.
 */
package com.velvozo.protocol;

public final class GroupRecord { // 群列表

	public Packet header;
	public int size;
}
