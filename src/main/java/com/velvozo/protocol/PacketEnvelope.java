/*
 * Groups a received header with a timestamp, a user id and a freshly created GroupUserInfoReply.
 */
package com.velvozo.protocol;

public final class PacketEnvelope {
	public Packet header;
	public GroupUserInfoReply buffer;
	public long timestamp;
	public long userId;

	public PacketEnvelope() {
		buffer = new GroupUserInfoReply();
	}
}
