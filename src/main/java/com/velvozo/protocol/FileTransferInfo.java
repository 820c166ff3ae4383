/*
 * Header with transfer counters, offset, name and an always-created ListenerInfoResponse.
 */
package com.velvozo.protocol;

public final class FileTransferInfo {
	public Packet header;
	public byte kind;
	public byte flag;
	public int count;
	public long total;
	public long offset;
	public ListenerInfoResponse info = new ListenerInfoResponse();
	public String name;
}
