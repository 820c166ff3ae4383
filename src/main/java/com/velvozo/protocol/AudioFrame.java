/*
 * Plain mutable holder for an audio frame's header, fields and payload.
 */
package com.velvozo.protocol;

public final class AudioFrame {
	public Packet header;
	public long fromId;
	public long toId;
	public int seqNo;
	public byte frameType;
	public long timestamp;
	public byte[] payload;
}
