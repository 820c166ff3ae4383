/*
 * Header plus a result code, count and untyped item list.
 */
package com.velvozo.protocol;

import java.util.List;

public final class ListPacket {
	public Packet header;
	public int code;
	public int count;
	public List items;
}
