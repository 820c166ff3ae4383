/*
 * Pairs an id with a count, both set once by the constructor.
 */
package com.velvozo.protocol;

public final class IdCount {
	public long id;
	public int count;

	public IdCount(long id, int count) {
		this.id = id;
		this.count = count;
	}
}
