/*
 * Pairs a type byte with an array of parsed group records.
 */
package com.velvozo.protocol;

public final class GroupBatch { // 群组批次

	public byte type;

	public GroupInfo[] groups;
}
