/*
 * Holds a single result code and the reply header.
 */
package com.velvozo.protocol;

public final class SimpleReply {
	public int code;
	public Packet header;
}
