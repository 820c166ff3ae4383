/*
 * Header plus kind, size and a counted array of SessionUserInfo entries.
 */
package com.velvozo.protocol;

public final class FileListPacket {
	public Packet header;
	public byte kind;
	public long size;
	public int count;
	public SessionUserInfo[] entries;
}
