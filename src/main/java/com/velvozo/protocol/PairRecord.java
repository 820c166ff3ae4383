/*
 * Holds a from/to id pair with a type byte and a flag byte.
 */
package com.velvozo.protocol;

public final class PairRecord {
	public long from;
	public long to;
	public byte type;
	public byte flag;
}
