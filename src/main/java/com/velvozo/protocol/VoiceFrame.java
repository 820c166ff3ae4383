/*
 * Plain holder pairing a Packet header with ids, sequence number, type and payload.
 */
package com.velvozo.protocol;

public final class VoiceFrame {
	public Packet header;
	public long fromId;
	public long toId;
	public int seqNo;
	public byte frameType;
	public byte[] payload;
}
