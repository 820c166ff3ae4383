/*
 * Holds an array of session entries with a total and a count.
 */
package com.velvozo.protocol;

public final class ItemBatch { // 项批次

	public int total;
	public NewSessionInfo[] items;
	public int count;
}
