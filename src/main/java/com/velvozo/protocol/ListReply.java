/*
 * Plain mutable holder; nothing keeps count in step with items.
 */
package com.velvozo.protocol;

import java.util.List;

public final class ListReply {
	public int count;
	public List items;
	public Packet header;
}
