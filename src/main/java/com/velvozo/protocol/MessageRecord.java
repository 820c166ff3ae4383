/*
 * Holds to/from ids, a type, title, content and the header.
 */
package com.velvozo.protocol;

public final class MessageRecord {
	public long toId;
	public long fromId;	
	public int type;
	public String title;
	public String content;
	public Packet header;
}
