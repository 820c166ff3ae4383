/*
 * Carries a packet header with a text message, its kind and its time.
 */
package com.velvozo.protocol;

public final class MessageRecord2 { // 消息记录2

	public Packet header;

	public String text;

	public byte kind;
	public long time;
}
