/*
 * Pairs sender and receiver info with a type; only the sender starts non-null.
 */
package com.velvozo.protocol;

public final class SessionEntry {
	public ListenerInfoResponse sender;
	public ListenerInfoResponse receiver;
	public int type;
	public Packet header;
	public SessionEntry() {
		sender = new ListenerInfoResponse();
		receiver = null;
	}
}
