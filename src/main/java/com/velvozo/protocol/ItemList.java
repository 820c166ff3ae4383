/*
 * Keeps GroupUserInfoReply items in insertion order, along with the value passed to the latest
 * addItem. clear resets both, and the constructor starts from that cleared state.
 */
package com.velvozo.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 条目集合
 *
 *
 */
public final class ItemList {
	private List items = new ArrayList();
	private long lastValue;

	public ItemList() {
		clear();
	}

	public final GroupUserInfoReply getItem(int i) {
		return (GroupUserInfoReply) items.get(i);
	}

	public final void clear() {
		lastValue = 0;
		items.clear();
	}

	public final void addItem(GroupUserInfoReply item, long value) {
		items.add(item);
		lastValue = value;
	}

	public final int size() {
		return items.size();
	}
}
